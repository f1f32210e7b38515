/*
 * Defines three ColumnScope content lambdas for onboarding text: how the app works, the three
 * statuses, and the rules. Each section is a titleLarge heading in InkDark, an 8.dp spacer, then
 * bodyMedium text. They are ColumnScope extensions, so they can only be invoked inside a Column,
 * which stacks their children vertically.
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

/**
 * Each of the four steps is a separate Text, so each appears on its own line. The numbers are
 * literal text, not generated.
 */
internal val onboardingHowItWorks: @Composable ColumnScope.() -> Unit = {
    Text(
        "Как это работает",
        color = InkDark,
        style = MaterialTheme.typography.titleLarge
    )
    Spacer(modifier = Modifier.height(8.dp))
    Text("1. Создай бухнулик — заявку на встречу.", color = InkDark, style = MaterialTheme.typography.bodyMedium)
    Text("2. Его увидят в ленте.", color = InkDark, style = MaterialTheme.typography.bodyMedium)
    Text("3. Откликнутся те, кто рядом.", color = InkDark, style = MaterialTheme.typography.bodyMedium)
    Text("4. Встретитесь!", color = InkDark, style = MaterialTheme.typography.bodyMedium)
}

/**
 * Shows one line per status, naming the status and then its meaning after the dash.
 */
internal val onboardingStatuses: @Composable ColumnScope.() -> Unit = {
    Text("Статусы", color = InkDark, style = MaterialTheme.typography.titleLarge)
    Spacer(modifier = Modifier.height(8.dp))
    Text("Хочу бухнуть — ищешь компанию.", color = InkDark, style = MaterialTheme.typography.bodyMedium)
    Text("Зову бухнуть — зовёшь к себе.", color = InkDark, style = MaterialTheme.typography.bodyMedium)
    Text("Бухаю сам — никто не нужен.", color = InkDark, style = MaterialTheme.typography.bodyMedium)
}

/**
 * Unlike the other two sections, the rules are a single Text, so they wrap as one paragraph
 * instead of one line per rule.
 */
internal val onboardingRules: @Composable ColumnScope.() -> Unit = {
    Text("Правила", color = InkDark, style = MaterialTheme.typography.titleLarge)
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        "Тебе 18+. Пришёл — отметься «Пришел!». Передумал — жми «Передумал», это нормально. Карма — за надёжность.",
        color = InkDark,
        style = MaterialTheme.typography.bodyMedium,
    )
}
