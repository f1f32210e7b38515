/*
 * Defines the reactions a user can give, each with a display title.
 */
package ru.garlevel.dzin.data

enum class Reaction(val title: String) {
    GOING("Иду"),
    LIKE("Лайк"),
    NEUTRAL("Нейтраль"),
}
