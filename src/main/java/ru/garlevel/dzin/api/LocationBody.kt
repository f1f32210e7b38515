/*
 * Location payload with optional coordinates, a source defaulting to "manual", and an optional
 * manual address.
 */
package ru.garlevel.dzin.api

data class LocationBody(
    val lat: Double? = null,
    val lon: Double? = null,
    val source: String = "manual",
    val manual_address: String? = null,
)
