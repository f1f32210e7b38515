package ru.garlevel.dzin.api

/** Тело ошибки: {"error":{"code","message","details"}}. */
data class ErrorBody(val error: ErrorDetail? = null)
