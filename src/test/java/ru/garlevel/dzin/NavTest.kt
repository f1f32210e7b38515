/*
 * Checks that the bottom bar shows bottomItems' labels from left to right, and that the create
 * form keeps its scroll after a trip to another tab. It also checks that back on the main tab
 * finishes the activity, and that the help tab shows its headings.
 */
package ru.garlevel.dzin

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.garlevel.dzin.nav.bottomItems

class NavTest : AppTest() {

    /** The scroll of the create form, once the tab's transition has ended. */
    private fun formScroll(): Float {
        // 60 frames of 16 ms make 960 ms, longer than the transition.
        pump(60)
        waitForText("Создать бухнулик")
        // single() fails unless the form is the only vertically scrollable node on the screen.
        return nodes().single { SemanticsProperties.VerticalScrollAxisRange in it.config }.config[SemanticsProperties.VerticalScrollAxisRange].value()
    }

    @Test fun tabsFollowBottomItemsKeepTheirStateAndMainPopsBackToItself() {
        seedSession(stub)
        val scenario = startUnlocked()
        val labels = bottomItems.map { it.label }
        // Pairs the left edge of each node whose content description holds a bar label with that
        // label, so that sorting by x gives the on-screen order.
        val bar = nodes().mapNotNull { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull { it in labels }?.let { n.boundsInRoot.left to it } }
        assertEquals(labels, bar.sortedBy { it.first }.map { it.second })

        tab("Создать")
        formScroll()
        // Scrolls 150 px down; the axis range's value() read by formScroll is the scroll offset,
        // hence 150f below.
        nodes().single { SemanticsActions.ScrollBy in it.config }.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 150f)
        assertEquals(150f, formScroll())
        tab("Пользователи")
        waitForText("Мой профиль")
        tab("Создать")
        assertEquals(150f, formScroll())
        tab("Бухнулики")
        waitForText("Сейчас")
        // Back from the "Бухнулики" tab does not go to another screen but finishes the activity.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun theHelpTabShowsHelp() {
        seedSession(stub)
        startUnlocked()
        tab("Помощь")
        waitForText("Быстрый старт")
        waitForText("Помощь")
        waitForText("Статусы")
        waitForText("FAQ")
    }
}
