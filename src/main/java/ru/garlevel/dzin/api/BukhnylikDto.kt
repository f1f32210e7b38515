/*
 * Models one item as returned by the listing, detail, create, respond, arrival, pending-arrivals
 * and history calls.
 */
package ru.garlevel.dzin.api

/**
 * Every property has a default, so missing JSON fields still yield an instance; time, closed_at,
 * my_reaction and coordinates stay null when absent.
 */
data class BukhnylikDto(
    val id: String = "",
    val author: UserBriefDto = UserBriefDto(),
    val status: String = "want_to_drink",
    val address: String = "",
    val address_visible: Boolean = true,
    val asap: Boolean = true,
    val time: String? = null,
    val drinks: List<String> = emptyList(),
    val snacks: List<String> = emptyList(),
    val snacks_free: Boolean = false,
    val created_at: String = "",
    val closed_at: String? = null,
    val state: String = "active",
    val activity: ActivityDto = ActivityDto(),
    val my_reaction: String? = null,
    val location_lat: Double? = null,
    val location_lon: Double? = null,
)
