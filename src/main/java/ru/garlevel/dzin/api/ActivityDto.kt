package ru.garlevel.dzin.api

/** Кто идёт, кто уже пришёл, кто лайкнул и кто нейтрален. */
data class ActivityDto(
    val going: List<UserBriefDto> = emptyList(),
    val arrived: List<UserBriefDto> = emptyList(),
    val like: List<UserBriefDto> = emptyList(),
    val neutral: List<UserBriefDto> = emptyList(),
)
