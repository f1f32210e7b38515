package ru.garlevel.dzin.ui.theme

import androidx.compose.material3.Typography

// Шрифты Material3 по умолчанию.
val AppTypography = Typography()
