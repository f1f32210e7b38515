package ru.garlevel.dzin.api

import com.google.gson.Gson
import retrofit2.HttpException

/** ErrorBody of an HTTP error; null when there is no such body. */
private fun errorBody(e: Throwable): ErrorBody? {
    val body = (e as? HttpException)?.response()?.errorBody() ?: return null
    // peek() leaves the buffered body unread, so both helpers can read the same error.
    return runCatching { Gson().fromJson(body.source().peek().readUtf8(), ErrorBody::class.java) }.getOrNull()
}

/** Код ошибки сервера (например, "phone_taken"); null без тела ошибки или без связи. */
fun apiCode(e: Throwable): String? = errorBody(e)?.error?.code?.ifBlank { null }

/** Сообщение сервера об ошибке или понятный текст, если сервер его не прислал. */
fun apiMessage(e: Throwable): String {
    errorBody(e)?.error?.message?.takeIf { it.isNotBlank() }?.let { return it }
    return if (e is HttpException) "Ошибка сервера (${e.code()})" else "Нет связи с сервером"
}
