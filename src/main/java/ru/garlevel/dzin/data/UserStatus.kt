/*
 * Lists user statuses, each paired with its Russian display title.
 */
package ru.garlevel.dzin.data

enum class UserStatus(val title: String) {
    OFFLINE("Оффлайн"),
    ONLINE("Онлайн"),
    WANT_TO_DRINK("Хочу бухнуть"),
    INVITE_TO_DRINK("Зову бухнуть"),
    DRINKING_ALONE("Бухаю сам")
}
