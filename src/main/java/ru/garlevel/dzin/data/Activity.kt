/*
 * Holds four lists of users, one per activity kind, each empty by default.
 */
package ru.garlevel.dzin.data

data class Activity(
    val going: List<UserBrief> = emptyList(),
    val arrived: List<UserBrief> = emptyList(),
    val like: List<UserBrief> = emptyList(),
    val neutral: List<UserBrief> = emptyList(),
)
