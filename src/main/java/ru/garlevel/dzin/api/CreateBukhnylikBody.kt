/*
 * Request body for the create call, which answers with a BukhnylikDto; only status, address,
 * address_visible and asap lack defaults and must be given.
 */
package ru.garlevel.dzin.api

data class CreateBukhnylikBody(
    val status: String,
    val address: String,
    val address_visible: Boolean,
    val asap: Boolean,
    val time: String? = null,
    val drinks: List<String> = emptyList(),
    val snacks: List<String> = emptyList(),
    val snacks_free: Boolean = false,
    val location_lat: Double? = null,
    val location_lon: Double? = null,
)
