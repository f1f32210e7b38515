/*
 * Holds an error's code, message and details map, each defaulting to empty.
 */
package ru.garlevel.dzin.api

data class ErrorDetail(
    val code: String = "",
    val message: String = "",
    val details: Map<String, Any> = emptyMap(),
)
