package ru.garlevel.dzin.api

import com.google.gson.annotations.SerializedName

/** Регистрация; location — адрес, если его указали при онбординге. */
data class RegisterBody(
    val name: String,
    val nick: String,
    val phone: String,
    val pin: String,
    @SerializedName("age_confirmed") val ageConfirmed: Boolean,
    val location: LocationBody? = null,
)
