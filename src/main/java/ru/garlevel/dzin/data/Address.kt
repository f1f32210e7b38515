package ru.garlevel.dzin.data

/**
 * Собирает адрес из населённого пункта, улицы и дома через ", ". Части обрезаются по краям,
 * пустые не вставляются.
 */
fun composeAddress(settlement: String, street: String, house: String): String =
    listOf(settlement, street, house).map { it.trim() }.filter { it.isNotBlank() }.joinToString(", ")

/**
 * Обратный разбор адреса на (населённый пункт, улица, остаток). Всё после второй непустой части
 * склеивается через ", " в третий элемент.
 */
fun parseAddress(raw: String?): Triple<String, String, String> {
    // Empty pieces are dropped, so "A,,B" gives settlement A and street B; null gives three empty
    // strings.
    val parts = (raw ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
    val settlement = parts.getOrElse(0) { "" }
    val street = parts.getOrElse(1) { "" }
    // Extra parts are rejoined, so "A, B, 5, 2" gives house "5, 2".
    val house = parts.drop(2).joinToString(", ")
    return Triple(settlement, street, house)
}
