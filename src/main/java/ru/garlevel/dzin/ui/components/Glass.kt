/*
 * Builds the app's glass-look Compose pieces: a layered gradient background, a reusable
 * liquidGlass modifier chain, and a card, box, button and text field built on that chain.
 * liquidGlass draws, in order, a shadow outside the shape, the clipped translucent white fill, a
 * top highlight and a gradient border. GlassCard, GlassBox, the non-primary GlassButton and
 * GlassTextField reuse it with their own shapes and elevations. AppBackground and
 * Modifier.appBackground paint the same base gradient and three coloured glows: the first as
 * stacked full-size boxes, the second inside one modifier so it can sit behind any parent. The
 * only local state is the text field's focus flag; text and error state come from the caller.
 */
package ru.garlevel.dzin.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.garlevel.dzin.ui.theme.BgBottom
import ru.garlevel.dzin.ui.theme.BgTop
import ru.garlevel.dzin.ui.theme.BlueAccent
import ru.garlevel.dzin.ui.theme.BlueDeep
import ru.garlevel.dzin.ui.theme.BlueSoft
import ru.garlevel.dzin.ui.theme.buttonShape
import ru.garlevel.dzin.ui.theme.fieldShape
import ru.garlevel.dzin.ui.theme.GlassEdgeBottom
import ru.garlevel.dzin.ui.theme.GlassEdgeTop
import ru.garlevel.dzin.ui.theme.GlassShadow
import ru.garlevel.dzin.ui.theme.glassShape
import ru.garlevel.dzin.ui.theme.GlowBlue
import ru.garlevel.dzin.ui.theme.GlowCyan
import ru.garlevel.dzin.ui.theme.GlowViolet
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted

/**
 * Компоненты «жидкого стекла» (liquid glass). Эффект реализован через
 * полупрозрачную градиентную заливку + мягкую тень + тонкий светлый
 * «ободок».
 */

/**
 * Глобальный фон с тремя мягкими световыми пятнами (голубое сверху-слева,
 * фиолетовое сверху-справа и бирюзовое снизу-слева).
 */
@Composable
fun AppBackground(modifier: Modifier = Modifier) {
    // Children stack in order, so later boxes paint over earlier ones. The base gradient goes
    // first, and each glow fades to Transparent so the layers beneath show through.
    Box(modifier = modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(BgTop, BgBottom)))
        )
        // Centres and radii are raw pixels, not dp. A centre at y = -260 lies above the top edge,
        // so only the lower part of this glow is visible.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(GlowBlue, Color.Transparent),
                        center = Offset(120f, -260f),
                        radius = 1400f
                    )
                )
        )
        // The centre x is a fixed 1500 px. appBackground instead places this glow at size.width +
        // 200, so there it follows the real width.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(GlowViolet, Color.Transparent),
                        center = Offset(1500f, 220f),
                        radius = 1300f
                    )
                )
        )
        // The centre is fixed at (-150, 2100) px. appBackground derives the y coordinate from
        // size.height + 300.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(GlowCyan, Color.Transparent),
                        center = Offset(-150f, 2100f),
                        radius = 1200f
                    )
                )
        )
    }
}

/** Модификатор, задающий фон целиком за любым родителем (в т.ч. LazyColumn). */
fun Modifier.appBackground(): Modifier =
    this
        .background(Brush.verticalGradient(listOf(BgTop, BgBottom)))
        .drawBehind {
            // drawBehind runs at draw time with the node's real size, so the later glows can be
            // placed relative to the edges. It draws after the base gradient and before the
            // content, so the glows lie between the two.
            drawRect(
                Brush.radialGradient(
                    listOf(GlowBlue, Color.Transparent),
                    center = Offset(120f, -260f),
                    radius = 1400f
                )
            )
            // For a width of 1080 px the centre x is 1280, which is 200 px past the right edge.
            drawRect(
                Brush.radialGradient(
                    listOf(GlowViolet, Color.Transparent),
                    center = Offset(size.width + 200f, 220f),
                    radius = 1300f
                )
            )
            // For a height of 2400 px the centre y is 2700, which is 300 px below the bottom edge.
            drawRect(
                Brush.radialGradient(
                    listOf(GlowCyan, Color.Transparent),
                    center = Offset(-150f, size.height + 300f),
                    radius = 1200f
                )
            )
        }

/** Мягкая тень + полупрозрачная «жидкая» заливка + тонкий бликующий ободок. */
fun Modifier.liquidGlass(
    shape: Shape = glassShape,
    elevation: Dp = 16.dp,
    thin: Boolean = false,
): Modifier = this
    .shadow(
        elevation = elevation,
        shape = shape,
        clip = false,
        ambientColor = GlassShadow,
        spotColor = GlassShadow
    )
    .clip(shape)
    .background(
        Brush.verticalGradient(
            listOf(
                Color.White.copy(alpha = if (thin) 0.52f else 0.70f),
                Color.White.copy(alpha = if (thin) 0.30f else 0.40f)
            )
        )
    )
    // Тонкий внутренний блик сверху — делает поверхность «жидкой».
    .drawBehind {
        // The shadow comes before clip and uses clip = false, so it falls outside the shape while
        // the fill and highlight are cut to it. drawRect covers the whole bounds, but the gradient
        // stops at 45% of the height and the default clamp keeps the rest Transparent. For a
        // height of 200 px the highlight fades out by y = 90.
        drawRect(
            Brush.verticalGradient(
                listOf(Color.White.copy(alpha = 0.5f), Color.Transparent),
                startY = 0f,
                endY = size.height * 0.45f
            )
        )
    }
    .border(
        width = 1.5.dp,
        brush = Brush.verticalGradient(listOf(GlassEdgeTop, GlassEdgeBottom)),
        shape = shape
    )

/** Карточка-контейнер «стекло» с настраиваемым содержимым. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    shape: Shape = glassShape,
    content: @Composable ColumnScope.() -> Unit
) {
    // Padding comes after liquidGlass, so the glass spans the padded area and the content sits
    // inset by 20 dp horizontally and 18 dp vertically. The default 16 dp elevation and thick fill
    // are used.
    Column(
        modifier = modifier
            .liquidGlass(shape)
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        // content runs in ColumnScope, so the caller's children stack vertically.
        content()
    }
}

/** Универсальный стеклянный бокс (без внутреннего отступа). */
@Composable
fun GlassBox(
    modifier: Modifier = Modifier,
    shape: Shape = glassShape,
    content: @Composable BoxScope.() -> Unit
) {
    // There is no inner padding, so the content reaches the glass edges and is clipped to the
    // shape by liquidGlass.
    Box(modifier = modifier.liquidGlass(shape)) { content() }
}

/** Кнопка: градиентная (primary) или стеклянная. */
@Composable
fun GlassButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = true,
    enabled: Boolean = true
) {
    // The primary style builds its own chain with the same order as liquidGlass: a 12 dp shadow,
    // clip, a blue gradient instead of white, a highlight and a 1 dp half-alpha border.
    val base =
        if (primary) {
            Modifier
                .shadow(12.dp, buttonShape, clip = false, ambientColor = GlassShadow, spotColor = GlassShadow)
                .clip(buttonShape)
                .background(Brush.verticalGradient(listOf(BlueSoft, BlueDeep)))
                .drawBehind {
                    // This highlight reaches 55% of the height. For a 48 px tall button it fades
                    // out by y = 26.4.
                    drawRect(
                        Brush.verticalGradient(
                            listOf(Color.White.copy(alpha = 0.30f), Color.Transparent),
                            startY = 0f,
                            endY = size.height * 0.55f
                        )
                    )
                }
                .border(
                    1.dp,
                    GlassEdgeTop.copy(alpha = 0.5f),
                    buttonShape
                )
        } else {
            // thin = true lowers the white fill alpha from 0.70/0.40 to 0.52/0.30.
            Modifier.liquidGlass(buttonShape, elevation = 10.dp, thin = true)
        }
    // The caller's modifier comes first, so size and placement wrap the decoration. clickable
    // precedes padding, so the whole padded area takes taps. When disabled, the alpha layer drops
    // to 0.45 and clickable ignores taps.
    Box(
        modifier = modifier
            .then(base)
            .graphicsLayer { alpha = if (enabled) 1f else 0.45f }
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 22.dp, vertical = 15.dp),
        contentAlignment = Alignment.Center
    ) {
        // White text sits on the blue primary gradient. InkDark is used on the light glass
        // variant.
        Text(
            text = text,
            color = if (primary) Color.White else InkDark,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/** Поле ввода в стекле: показывает ошибку под полем и подсвечивает рамку. */
@Composable
fun GlassTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    isError: Boolean = false,
    singleLine: Boolean = true
) {
    // The flag is kept across recompositions by remember and set by onFocusChanged below. It only
    // changes the border colour.
    val focus = remember { mutableStateOf(false) }
    // An error wins over focus. For example, a focused field with isError = true gets the red
    // border, and with neither set the border is Transparent.
    val borderColor =
        if (isError) Color(0xFFDC2626)
        else if (focus.value) BlueAccent
        else Color.Transparent

    Column(modifier = modifier) {
        // Without a label, the spacer is skipped as well, so the field starts at the top of the
        // column.
        if (label != null) {
            Text(label, color = InkMuted, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(6.dp))
        }
        // This border is drawn after liquidGlass's own gradient border, with the same shape, so it
        // covers it. Transparent leaves the glass edge visible.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .liquidGlass(fieldShape, elevation = 8.dp, thin = true)
                .border(1.5.dp, borderColor, fieldShape),
            contentAlignment = Alignment.CenterStart
        ) {
            // The placeholder is a separate Text behind the BasicTextField in the same Box, with
            // the same padding so it lines up with typed text. It disappears once value has any
            // character.
            if (value.isEmpty() && placeholder != null) {
                Text(
                    text = placeholder,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                    color = InkMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The field is controlled: it shows only the value passed in, so typed text appears
            // only if the caller stores what onValueChange delivers. The password transformation
            // masks the display only, and onValueChange still receives the real text.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focus.value = it.isFocused }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                textStyle = MaterialTheme.typography.bodyLarge.copy(color = InkDark),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                singleLine = singleLine,
                visualTransformation =
                    if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                cursorBrush = SolidColor(BlueAccent)
            )
        }
        // The error line adds height below the field only while isError is true. Its text is fixed
        // rather than supplied by the caller.
        if (isError) {
            Spacer(Modifier.height(4.dp))
            Text(
                "Проверьте значение",
                color = Color(0xFFDC2626),
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
