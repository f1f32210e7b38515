package ru.garlevel.dzin.api

/** Ответ на «дошёл?»: "arrived" или "changed_mind". */
data class ArrivalBody(val answer: String)
