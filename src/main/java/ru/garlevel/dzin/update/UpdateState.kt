/*
 * Closed set of update-flow states, so a when expression over them needs no else branch.
 */
package ru.garlevel.dzin.update

sealed interface UpdateState {
    data object Idle : UpdateState

    data object Checking : UpdateState

    data class Downloading(
        val progress: Int
    ) : UpdateState

    data class Ready(
        val versionName: String
    ) : UpdateState

    data class Failed(
        val message: String
    ) : UpdateState
}
