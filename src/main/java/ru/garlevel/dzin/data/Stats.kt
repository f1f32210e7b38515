/*
 * Holds user counts: total, online, and one count per drinking status.
 */
package ru.garlevel.dzin.data

data class Stats(
    val totalUsers: Int,
    val online: Int,
    val wantToDrink: Int,
    val inviteToDrink: Int,
    val drinkingAlone: Int
)
