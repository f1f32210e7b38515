package ru.garlevel.dzin.ui.theme

import androidx.compose.ui.graphics.Color

// ── Базовая палитра ───────────────────────────────────────────────────────────
val InkDark   = Color(0xFF16233C)   // почти чёрный — заголовки
val InkBody   = Color(0xFF2C3A56)   // основной текст
val InkMuted  = Color(0xFF66748F)   // вторичный текст
val BlueAccent = Color(0xFF3562B8)  // яркий синий
val BlueDeep   = Color(0xFF2C4D92)  // тёмно-синий
val BlueSoft   = Color(0xFF4A6CB5)  // мягкий синий — акценты

// ── Фон приложения ────────────────────────────────────────────────────────────
val BgTop    = Color(0xFFEEF3FC)    // светло-голубой
val BgBottom = Color(0xFFDFE9F8)

// ── Стекловидные токены ───────────────────────────────────────────────────────
val GlassWhite      = Color(0x8CFFFFFF)   // заливка карточки
/**
 * The top byte is alpha: 0xA6 is 166 of 255, about 65% opaque, so the border reads slightly
 * stronger than the 0x8C (about 55%) card fill above.
 */
val GlassBorder     = Color(0xA6FFFFFF)   // обводка
val GlassShadow     = Color(0x1F1F3A6A)   // тень
val GlassEdgeTop    = Color(0xF2FFFFFF)   // градиент края
val GlassEdgeBottom = Color(0x2EFFFFFF)   // градиент края

// ── Световые пятна (фоновые orbs) ─────────────────────────────────────────────
val GlowBlue   = Color(0x594E8CFF)
/**
 * Alphas 0x59, 0x4D and 0x42 give roughly 35%, 30% and 26% opacity, so the glow spots tint the
 * background rather than cover it.
 */
val GlowViolet = Color(0x4D7B61FF)
val GlowCyan   = Color(0x425ED8FF)

// ── Цвета статусов ────────────────────────────────────────────────────────────
val StatusWant    = Color(0xff3b82f6)   // синий
val StatusInvite  = Color(0xff8b5cf6)   // фиолетовый
val StatusAlone   = Color(0xfff59e0b)   // янтарный
val StatusOnline  = Color(0xff22c55e)   // зелёный онлайн
val StatusOffline = Color(0xff94a3b8)   // серо

// Karma
val KarmaGood    = Color(0xFF16A34A)   // Чистый
val KarmaMid     = Color(0xFF2563EB)   // Нейтральный / лёгкая подозрительность
val KarmaLow     = Color(0xFFF59E0B)   // Подозрительный
val KarmaBad     = Color(0xFFDC2626)   // Плохая репутация

// The same karma colours as ARGB numbers, as data.karmaColor returns them.
const val karmaGood: Long = 0xFF16A34A
const val karmaMid: Long = 0xFF2563EB
const val karmaLow: Long = 0xFFF59E0B
const val karmaBad: Long = 0xFFDC2626
