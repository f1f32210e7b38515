package ru.garlevel.dzin.data

data class Bukhnylik(
    val id: String,
    val author: UserBrief,
    val status: UserStatus,
    // сырой адрес; в UI показывается [displayAddress]
    val address: String,
    // false ⇒ показываем «Сами знаете где», не [address].
    val addressVisible: Boolean,
    val asap: Boolean,
    val time: String?,
    val drinks: List<String>,
    val snacks: List<String>,
    val snacksFree: Boolean,
    val createdAt: String,       // ISO timestamp
    val activity: Activity,
    val lat: Double? = null,
    val lon: Double? = null,
) {
    /** [address], если он виден; иначе нейтральный плейсхолдер. */
    val displayAddress: String
        get() = if (addressVisible) address else "Сами знаете где"

    /**
     * Координаты или null. Берутся из [lat]/[lon], если оба заданы; иначе из адреса вытаскиваются
     * два десятичных числа через запятую. Null — координаты не найдены.
     */
    val coords: Pair<Double, Double>?
        get() {
            // Explicit lat/lon take priority over anything found in the address text.
            if (lat != null && lon != null) return lat to lon
            // Both numbers need a decimal point, so "55, 37" does not match; only the first
            // matching pair is used.
            val m = Regex("""(-?\d+\.\d+)\s*,\s*(-?\d+\.\d+)""").find(address) ?: return null
            val la = m.groupValues[1].toDoubleOrNull() ?: return null
            val lo = m.groupValues[2].toDoubleOrNull() ?: return null
            return la to lo
        }
}
