package ru.garlevel.dzin.api

/** Проверка доступности телефона и/или ника. */
data class LookupBody(
    val phone: String? = null,
    val nick: String? = null,
)
