/*
 * Lists the app's navigation destinations as a closed set of singleton objects, each pairing a
 * route string with a display label and a filled Material icon.
 */
package ru.garlevel.dzin.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.People
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Because the class is sealed, a when over Dest can cover all five objects without an else branch.
 */
sealed class Dest(val route: String, val label: String, val icon: ImageVector) {
    data object Main : Dest("main", "Бухнулики", Icons.Filled.Home)
    data object Create : Dest("create", "Создать", Icons.Filled.Add)
    data object Users : Dest("users", "Пользователи", Icons.Filled.People)
    data object History : Dest("history", "История", Icons.Filled.History)
    data object Help : Dest("help", "Помощь", Icons.Filled.Info)
}
