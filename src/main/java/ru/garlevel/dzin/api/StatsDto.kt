package ru.garlevel.dzin.api

/** Счётчики «Сейчас». */
data class StatsDto(
    val total_users: Int = 0,
    val online: Int = 0,
    val want_to_drink: Int = 0,
    val invite_to_drink: Int = 0,
    val drinking_alone: Int = 0,
)
