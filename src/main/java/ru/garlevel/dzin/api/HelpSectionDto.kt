/*
 * One help section with a title and its text items, both empty by default.
 */
package ru.garlevel.dzin.api

data class HelpSectionDto(
    val title: String = "",
    val items: List<String> = emptyList(),
)
