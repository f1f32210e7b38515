/*
 * Reports whether a phone and a nick are taken; both default to false.
 */
package ru.garlevel.dzin.api

data class LookupOut(
    val phone_taken: Boolean = false,
    val nick_taken: Boolean = false,
)
