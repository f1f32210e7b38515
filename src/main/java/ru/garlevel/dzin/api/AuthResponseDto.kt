package ru.garlevel.dzin.api

/** Ответ регистрации и входа: пара токенов и сам пользователь. */
data class AuthResponseDto(
    val access_token: String = "",
    val refresh_token: String = "",
    val user: UserBriefDto = UserBriefDto(),
)
