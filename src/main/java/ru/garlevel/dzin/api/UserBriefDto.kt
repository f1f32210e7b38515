package ru.garlevel.dzin.api

/**
 * Every field has a default, as BukhnylikDto's default author needs.
 */
data class UserBriefDto(
    val id: String = "",
    val name: String = "",
    val nick: String = "",
    val karma: Int = 0,
    val status: String = "offline",
)
