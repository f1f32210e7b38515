/*
 * Draws a PIN entry as a row of cells stacked over an invisible text field that holds the real
 * keyboard input and focus. Typed text is reduced to digits, cut to `length`, and passed up
 * through `onValueChange`. `onComplete` runs on every edit whose filtered result has exactly
 * `length` digits. The caller owns `value`, and the cells are drawn only from `value.length`. One
 * `FocusRequester` is shared by the field and a full-size click overlay, and the field's focus
 * flag decides which cell is highlighted.
 */
package ru.garlevel.dzin.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.garlevel.dzin.ui.theme.BlueAccent
import ru.garlevel.dzin.ui.theme.GlassEdgeBottom
import ru.garlevel.dzin.ui.theme.GlassEdgeTop
import ru.garlevel.dzin.ui.theme.GlassShadow
import ru.garlevel.dzin.ui.theme.InkDark

/**
 * One shape is shared by the shadow, clip and border, so all three follow the same rounded
 * outline.
 */
private val CellShape = RoundedCornerShape(16.dp)

/**
 * Ввод PIN-кода в виде ячеек (по умолчанию 6). Принимает только цифры, длина
 * ограничена [length]; при заполнении всех ячеек вызывается [onComplete].
 */
@Composable
fun PinInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int = 6,
    isError: Boolean = false,
    onComplete: ((String) -> Unit)? = null
) {
    // Remembered so the same requester survives recomposition. The text field registers it, and
    // both click handlers use it to request focus.
    val focusRequester = remember { FocusRequester() }
    // Set only from the field's `onFocusChanged`. It is used only to mark the next empty cell as
    // active.
    var focused by remember { mutableStateOf(false) }
    // Children stack in order: the field first, then the cells drawn over it, then the click
    // overlay on top. The field's transparent 1sp text and cursor keep it invisible.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Невидимое поле ввода — источник значения/фокуса (без своей визуальной рамки).
        BasicTextField(
            value = value,
            onValueChange = {
                val digitsOnly = it.filter(Char::isDigit).take(length)
                onValueChange(digitsOnly)
                if (digitsOnly.length == length) onComplete?.invoke(digitsOnly)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .focusRequester(focusRequester)
                .clickable { focusRequester.requestFocus() }
                .onFocusChanged { focused = it.isFocused },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            visualTransformation = PasswordVisualTransformation(),
            textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
            cursorBrush = SolidColor(Color.Transparent)
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Example: with `length` 6, `value` "123" and focus, cells 0–2 are filled, cell 3 is
            // active and cells 4–5 are empty. With no focus, no cell is active.
            for (i in 0 until length) {
                PinCell(
                    filled = i < value.length,
                    active = focused && i == value.length
                )
            }
        }
        // Клик по любой области переводит фокус в невидимое поле.
        Box(modifier = Modifier.matchParentSize().clickable { focusRequester.requestFocus() })
        // The label sits at the bottom centre of the same Box, so it shares space with the cells
        // rather than adding a row below them.
        if (isError) {
            Text(
                text = "Неверный PIN",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}

@Composable
private fun PinCell(filled: Boolean, active: Boolean) {
    // Active is checked first, so the cell waiting for the next digit gets the accent border even
    // though it is empty.
    val borderColor = when {
        active -> BlueAccent
        filled -> GlassEdgeTop
        else -> GlassEdgeBottom
    }
    // Modifier order matters: the shadow comes before the clip so it is not cut off, and the clip
    // comes before the background so the fill keeps the rounded corners. Filled cells get a more
    // opaque background (0.72 versus 0.42).
    Box(
        modifier = Modifier
            .size(width = 44.dp, height = 54.dp)
            .shadow(elevation = 6.dp, shape = CellShape, ambientColor = GlassShadow, spotColor = GlassShadow)
            .clip(CellShape)
            .background(Color.White.copy(alpha = if (filled) 0.72f else 0.42f))
            .border(1.5.dp, borderColor, CellShape),
        contentAlignment = Alignment.Center
    ) {
        // A filled cell shows only a dot, so entered digits are never drawn here.
        if (filled) {
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(InkDark)
            )
        }
    }
}
