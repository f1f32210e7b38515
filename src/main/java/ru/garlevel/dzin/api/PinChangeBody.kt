/*
 * Request body pairing the old PIN with the new one for a PIN change.
 */
package ru.garlevel.dzin.api

data class PinChangeBody(val old_pin: String, val new_pin: String)
