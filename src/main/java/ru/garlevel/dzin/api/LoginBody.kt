package ru.garlevel.dzin.api

// --- запросы ---

data class LoginBody(val phone: String, val pin: String, val device_id: String)
