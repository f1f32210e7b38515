/*
 * Wraps composable content in MaterialTheme with one fixed light colour scheme built from the
 * palette tokens, plus AppTypography; no dark scheme is chosen.
 */
package ru.garlevel.dzin.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Светлая цветовая схема Material3
private val LightColors: ColorScheme = lightColorScheme(
    primary          = BlueAccent,
    onPrimary        = Color.White,
    secondary        = BlueSoft,
    background       = BgTop,
    onBackground     = InkDark,
    surface          = Color.White,
    onSurface        = InkDark
)

@Composable
fun DzinTheme(content: @Composable () -> Unit) {
    // Colour roles not set in LightColors, such as error or tertiary, keep the Material3 light
    // defaults.
    MaterialTheme(
        colorScheme = LightColors,
        typography  = AppTypography,
        content     = content
    )
}
