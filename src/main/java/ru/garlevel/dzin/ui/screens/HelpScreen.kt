/*
 * Builds the help screen as one vertically scrolling column of full-width cards. A heading comes
 * first, then five cards whose content is taken from HelpScreenLambdas entries, then text sections
 * that HelpSection renders as a title followed by bulleted lines. HelpSection holds no state, and
 * each call simply adds one more card to the column.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.garlevel.dzin.ui.components.GlassCard
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.theme.InkDark

@Composable
fun HelpScreen() {
    // Modifier order matters here: padding comes after verticalScroll, so the 16dp horizontal
    // inset is applied inside the scrolled content rather than to the outer viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .appBackground()
        .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The 14dp spacedBy gap is also placed next to spacers, so the heading starts 8 + 14 =
        // 22dp below the top.
        Spacer(Modifier.height(8.dp))
        Text("Помощь", style = MaterialTheme.typography.headlineLarge, color = InkDark)

        // Each listed entry is passed unchanged as a GlassCard's content and drawn in list order,
        // above the bullet sections.
        listOf(
            HelpScreenLambdas.howItWorks, HelpScreenLambdas.statuses, HelpScreenLambdas.rules,
            HelpScreenLambdas.safety, HelpScreenLambdas.faq,
        ).forEach { GlassCard(modifier = Modifier.fillMaxWidth(), content = it) }

        HelpSection(
            title = "Быстрый старт",
            bullets = listOf(
                "Создайте аккаунт",                
            ),
        )

        HelpSection(
            title = "Как ввести строку команд",
            bullets = listOf(
                "Откройте вкладку Команды",
                "Нажимайте части команды по порядку: / → команда → аргумент",                
            ),
        )

        HelpSection(
            title = "Как составить команду из алфавита",
            bullets = listOf(
                "Откройте вкладку Команды",
                "При нажатии /, появится алфавит команд",                
            ),
        )

        HelpSection(
            title = "Ошибки и статусы",
            bullets = listOf(                
                "ИК_ВА... ... ИК_ЕЙ — вы вышли за пределы доступной карты на какой-то оси (X или Y)",
                "ОССП ПЕРВАЯ — команда, которая требует предварительной земной простиране, выполнена первой",
                "МИРНЫЙ РЕЖИМ — у корабля выключены двигатели/маневры (например после системы жизнеобеспечения или планового выключения двигателей).",
                "ПОЛЮСА СОВМЕШЕНЫ — это режим «внутренний» экрана, не имеющий отношения к успешности выполнения хода.",
                "ВОРОГ — для этой команды нельзя назначить цель или она стала недоступна.",                
            ),
        )

        HelpSection(
            title = "Советы",
            bullets = listOf(
                "Проверяйте статус команды после каждого хода",
            ),
        )

        // This spacer adds to the 14dp column gap, leaving 14 + 20 = 34dp below the last card when
        // scrolled to the end.
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Renders one full-width card with a headline-styled title and one "• "-prefixed line per bullet.
 */
@Composable
private fun HelpSection(title: String, bullets: List<String>) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(title, style = MaterialTheme.typography.headlineMedium, color = InkDark)
        Spacer(Modifier.height(10.dp))
        // Every bullet, the last one included, is followed by a 6dp spacer, so each card ends with
        // that gap; an empty list leaves only the title and its 10dp spacer.
        bullets.forEach { b ->
            Text("• $b", style = MaterialTheme.typography.bodyMedium, color = InkDark)
            Spacer(Modifier.height(6.dp))
        }
    }
}
