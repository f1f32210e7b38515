/*
 * Defines five static help-screen sections as composable lambdas with a ColumnScope receiver. They
 * can only be invoked inside a column-like content slot, such as a Column or a card body. Each
 * lambda draws the same pattern: a titleMedium heading, an 8 dp spacer, then one or more body Text
 * lines, all in InkDark. They hold no state and take no parameters. The copy is hard-coded Russian
 * rather than read from string resources. The caller chooses the order in which the sections are
 * shown.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.garlevel.dzin.ui.theme.InkDark

// Card contents of the help screen, one lambda per section.
internal object HelpScreenLambdas {
    /**
     * Shows four numbered steps, each as its own Text so they stack vertically in the receiving
     * column. This is the only section that uses bodyLarge; the others use bodyMedium.
     */
    internal val howItWorks: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "Как это работает",
            style = MaterialTheme.typography.titleMedium,
            color = InkDark
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "1. Создай бухнулик — заявку на встречу.",
            style = MaterialTheme.typography.bodyLarge,
            color = InkDark
        )
        Text(
            text = "2. Его увидят в ленте.",
            style = MaterialTheme.typography.bodyLarge,
            color = InkDark
        )
        Text(
            text = "3. Откликнутся те, кто рядом.",
            style = MaterialTheme.typography.bodyLarge,
            color = InkDark
        )
        Text(
            text = "4. Встретитесь!",
            style = MaterialTheme.typography.bodyLarge,
            color = InkDark
        )
    }

    /**
     * Shows three status descriptions, one Text each. The status names live only inside these
     * strings and are not tied to any model here, so a renamed status must also be edited here by
     * hand.
     */
    internal val statuses: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "Статусы",
            style = MaterialTheme.typography.titleMedium,
            color = InkDark
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Хочу бухнуть — ищешь компанию.",
            style = MaterialTheme.typography.bodyMedium,
            color = InkDark
        )
        Text(
            text = "Зову бухнуть — зовёшь к себе.",
            style = MaterialTheme.typography.bodyMedium,
            color = InkDark
        )
        Text(
            text = "Бухаю сам — никто не нужен.",
            style = MaterialTheme.typography.bodyMedium,
            color = InkDark
        )
    }

    /**
     * Puts the whole rule text in a single Text. The quoted button labels «Пришел!» and
     * «Передумал» are plain text, so they must be updated by hand if those buttons are renamed.
     */
    internal val rules: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "Правила",
            style = MaterialTheme.typography.titleMedium,
            color = InkDark
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Тебе 18+. Если пришёл — отметься «Пришел!». Если передумал — жми «Передумал», это нормально. Карма — за надёжность.",
            style = MaterialTheme.typography.bodyMedium,
            color = InkDark
        )
    }

    /**
     * Names the placeholder phrase shown when an address is hidden. That wording must match
     * whatever the feed actually displays.
     */
    internal val safety: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "Безопасность",
            style = MaterialTheme.typography.titleMedium,
            color = InkDark
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Адрес можно скрыть — тогда все увидят «Сами знаете где». PIN-код не сообщай никому.",
            style = MaterialTheme.typography.bodyMedium,
            color = InkDark
        )
    }

    /**
     * Puts each question and its answer together in one string, so each FAQ entry is a single Text
     * line.
     */
    internal val faq: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "FAQ",
            style = MaterialTheme.typography.titleMedium,
            color = InkDark
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Как отменить заявку? Открой её и нажми «Отменить».",
            style = MaterialTheme.typography.bodyMedium,
            color = InkDark
        )
        Text(
            text = "Что такое карма? Число за честность: приходы добавляют, отказы отнимают.",
            style = MaterialTheme.typography.bodyMedium,
            color = InkDark
        )
        Text(
            text = "Кто видит мой адрес? Только если ты разрешил видимость у заявки.",
            style = MaterialTheme.typography.bodyMedium,
            color = InkDark
        )
    }
}
