/*
 * Wraps a list of help sections, empty by default.
 */
package ru.garlevel.dzin.api

data class HelpDto(val sections: List<HelpSectionDto> = emptyList())
