/*
 * Short user record; karma defaults to 0 and status to ONLINE.
 */
package ru.garlevel.dzin.data

data class UserBrief(
    val id: String,
    val name: String,
    val nick: String,
    val karma: Int = 0,
    val status: UserStatus = UserStatus.ONLINE
)
