package ru.garlevel.dzin.data

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

import ru.garlevel.dzin.ui.theme.karmaBad
import ru.garlevel.dzin.ui.theme.karmaGood
import ru.garlevel.dzin.ui.theme.karmaLow
import ru.garlevel.dzin.ui.theme.karmaMid

// ── Domain models ─────────────────────────────────────────────────────────────

fun karmaColor(karma: Int): Long = when {
    // Checks run top-down, so thresholds must stay descending: 10+ good, 0..9 mid, -5..-1 low,
    // below -5 bad.
    karma >= 10 -> karmaGood
    karma >= 0 -> karmaMid
    karma >= -5 -> karmaLow
    else -> karmaBad
}

/**
 * Разобрать ISO-подобную строку даты-времени в epoch-millis: со смещением, с `Z` или без
 * таймзоны (тогда как UTC). null, если строка пуста или не разобралась.
 */
fun parseIsoMillis(raw: String?): Long? {
    if (raw.isNullOrBlank()) return null
    // The first parse that succeeds returns; a string without an offset falls through to the UTC
    // reading.
    runCatching { return OffsetDateTime.parse(raw).toInstant().toEpochMilli() }   // +07:00 / Z
    runCatching { return Instant.parse(raw).toEpochMilli() }                      // Z-суффикс
    runCatching { return LocalDateTime.parse(raw).toInstant(ZoneOffset.UTC).toEpochMilli() } // БЕЗ смещения → UTC
    return null
}

/**
 * Наступило ли время прибытия:
 * - **asap** — прошло не меньше 20 минут с [Bukhnylik.createdAt];
 * - иначе — `now >= time`.
 * Если дата не разобралась — true.
 */
fun Bukhnylik.isArrivalDue(nowMs: Long): Boolean = if (asap) {
    // An unparseable date counts as due, so bad data does not hold arrival back.
    val accepted = parseIsoMillis(createdAt) ?: return true
    // 20 * 60 * 1000 = 1,200,000 ms.
    nowMs - accepted >= 20L * 60 * 1000   // 20 минут
} else {
    val t = parseIsoMillis(time) ?: return true
    nowMs >= t
}
