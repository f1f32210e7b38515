package ru.garlevel.dzin.api

/** Курсорная страница сервера: {"items":[...],"next_cursor","has_more"}. */
data class PageDto<T>(
    val items: List<T> = emptyList(),
    val next_cursor: String? = null,
    val has_more: Boolean = false,
)
