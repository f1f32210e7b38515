package ru.garlevel.dzin.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

// Скругления «стекла»: карточки, кнопки, поля, нижняя капсула и таблетки.
val glassShape = RoundedCornerShape(28.dp)
val buttonShape = RoundedCornerShape(18.dp)
val fieldShape = RoundedCornerShape(16.dp)
val navShape = RoundedCornerShape(percent = 50)
val PillShape = RoundedCornerShape(percent = 50)
