package ru.garlevel.dzin.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.garlevel.dzin.ui.screens.HelpScreen

/**
 * One shared lambda instance for the help content, reused wherever it is referenced.
 */
object DzinNavLambdas {

    // Content of the help destination in the navigation graph
    internal val helpContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        HelpScreen()
    }
}
