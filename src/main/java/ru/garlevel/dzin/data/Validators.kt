package ru.garlevel.dzin.data

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Locale

/**
 * Валидация и нормализация полей ввода. Принцип: отклонять неизвестное (allowlist-подход для свободного текста),
 * отсекать управляющие/невидимые символы и ограничивать длину.
 */
object Validators {

    const val MAX_NAME = 100
    const val MAX_ADDRESS = 200
    const val MAX_ITEM = 50
    const val MAX_ITEMS = 10

    // Допустимые, кроме букв и цифр, символы для имени/адреса/позиции.
    private const val NAME_ALLOWED = " .,-'"
    private const val ADDRESS_ALLOWED = " .,-/()№#:"
    private const val ITEM_ALLOWED = " .,-!'%()"

    private val NICK_RE = Regex("^[A-Za-z0-9_.\\-]{3,24}$")
    private val PHONE_RE = Regex("^\\+\\d{10,15}$")
    /**
     * This catches markup and template patterns that the allowlists alone pass, for example
     * "javascript:" in an address (letters and ':') or "%00" in an item ('%' is allowed).
     */
    private val BLACKLIST_RE = Regex("(?i)(<script|javascript:|onerror=|<iframe|\\$\\{|\\{\\{|%00|<img|<svg|data:text/html)")

    /** Имя: от 1 до 100 символов, буквы, цифры, пробел и .,-'. Возвращает текст ошибки или null. */
    fun name(v: String): String? {
        val t = v.trim()
        if (t.isEmpty() || t.length > MAX_NAME) return "Имя: от 1 до $MAX_NAME символов"
        if (hasControl(t)) return "Имя: недопустимые символы"
        if (BLACKLIST_RE.containsMatchIn(t)) return "Имя: недопустимое содержимое"
        if (!allowlist(t, NAME_ALLOWED)) return "Имя: недопустимые символы"
        return null
    }

    /** Ник: 3–24, лат. буквы, цифры, _ . - */
    fun nick(v: String): String? =
        if (NICK_RE.matches(v)) null else "Ник: 3–24 символа, латиница, цифры, _ . -"

    /** Телефон: «+» и от 10 до 15 цифр. */
    fun phone(v: String): String? {
        return if (PHONE_RE.matches(v.trim())) null else "Телефон в формате +7XXXXXXXXXX"
    }

    /** Адрес: от 1 до 200, буквы/цифры/.,-/()№#: пробел. */
    fun address(v: String): String? {
        val t = v.trim()
        if (t.isEmpty() || t.length > MAX_ADDRESS) return "Адрес: от 1 до $MAX_ADDRESS символов"
        if (hasControl(t)) return "Адрес: недопустимые символы"
        if (BLACKLIST_RE.containsMatchIn(t)) return "Адрес: недопустимое содержимое"
        if (!allowlist(t, ADDRESS_ALLOWED)) return "Адрес: недопустимые символы"
        return null
    }

    /** Список «нужно»: разбирает «Хлеб, Молоко» в позиции; проверяет длину и символы каждой. */
    fun items(raw: String, maxItems: Int = MAX_ITEMS): Pair<List<String>, String?> {
        // Empty or comma-only input gives an empty list with no error. Parts are returned even
        // with an error.
        val parts = raw.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (parts.size > maxItems) return parts to "Не больше $maxItems позиций"
        for (p in parts) {
            if (p.length > MAX_ITEM) return parts to "Позиция: до $MAX_ITEM символов"
            if (hasControl(p) || BLACKLIST_RE.containsMatchIn(p) || !allowlist(p, ITEM_ALLOWED)) {
                return parts to "Позиция: недопустимые символы"
            }
        }
        return parts to null
    }

    /**
     * Время «HH:MM» или «HH.MM» (со словом «завтра» — на следующий день) в ISO-строку LocalDateTime;
     * null, если время не найдено или вне диапазона.
     */
    fun timeToIso(raw: String): String? {
        val s = raw.trim()
        // find() takes the first match anywhere in the text, so "в 9.30" gives 09:30 and "123:45"
        // gives 23:45.
        val m = Regex("(\\d{1,2})[:.](\\d{2})").find(s) ?: return null
        val hour = m.groupValues[1].toIntOrNull() ?: return null
        val minute = m.groupValues[2].toIntOrNull() ?: return null
        if (hour > 23 || minute > 59) return null
        // The word is searched anywhere in the lowercased text. The date comes from the system
        // default zone.
        val day = if (s.lowercase(Locale.ROOT).contains("завтра")) LocalDate.now().plusDays(1) else LocalDate.now()
        // Seconds are zero, so the string ends at minutes, like "…T09:30".
        return LocalDateTime.of(day, LocalTime.of(hour, minute)).toString()
    }

    // Keep-функции для набора: недопустимые символы не дают ошибку, а снимаются сразу,
    // и длина обрезается до предела поля.

    fun keepName(s: String): String = s.filter(::isPrintable).take(MAX_NAME)

    /**
     * isLetterOrDigit keeps non-Latin letters, which nick() then rejects.
     */
    fun keepNick(s: String): String =
        s.filter { it.isLetterOrDigit() || it in "_.-" }.take(24)

    /**
     * 16 is '+' plus the 15 digits that PHONE_RE allows at most.
     */
    fun keepPhone(s: String): String =
        s.filter { it.isDigit() || it == '+' }.take(16)

    fun keepAddress(s: String): String =
        s.filter(::isPrintable).take(MAX_ADDRESS)

    fun keepItem(s: String): String =
        s.filter(::isPrintable).take(510)

    private fun hasControl(s: String) = s.any { !isPrintable(it) }

    /**
     * The plain space is let through first because SPACE_SEPARATOR is rejected below, so no-break
     * and other Unicode spaces still fail. Surrogates fail too, so emoji and anything outside the
     * BMP count as not printable.
     */
    private fun isPrintable(ch: Char): Boolean {
        if (ch == ' ') return true
        val t = Character.getType(ch)
        // отсекаем управляющие, форматирующие, суррогаты, частные, не назначенные и разделители
        return t != Character.CONTROL.toInt() && t != Character.FORMAT.toInt() &&
            t != Character.SURROGATE.toInt() &&
            t != Character.PRIVATE_USE.toInt() &&
            t != Character.UNASSIGNED.toInt() &&
            t != Character.LINE_SEPARATOR.toInt() &&
            t != Character.PARAGRAPH_SEPARATOR.toInt() &&
            t != Character.SPACE_SEPARATOR.toInt()
    }

    private fun allowlist(s: String, extra: String): Boolean =
        s.all { it == ' ' || extra.contains(it) || it.isLetterOrDigit() }
}
