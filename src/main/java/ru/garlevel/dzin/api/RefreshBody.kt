/*
 * Request body carrying a refresh token together with the device ID.
 */
package ru.garlevel.dzin.api

data class RefreshBody(val refresh_token: String, val device_id: String)
