package ru.garlevel.dzin.ui.theme

// The names under which the components read the palette (a file of their own: on the JVM
// getInkDark() of InkDark and of inkDark would clash in one file class).
val inkDark = InkDark
val inkMuted = InkMuted
val blueAccent = BlueAccent
val blueDeep = BlueDeep
val blueSoft = BlueSoft
val bgTop = BgTop
val bgBottom = BgBottom
val glassShadow = GlassShadow
val glassEdgeTop = GlassEdgeTop
val glassEdgeBottom = GlassEdgeBottom
val glowBlue = GlowBlue
val glowViolet = GlowViolet
val glowCyan = GlowCyan
