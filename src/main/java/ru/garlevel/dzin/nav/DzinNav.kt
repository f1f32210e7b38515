/*
 * Builds the app's root screen. A Scaffold puts GlassNavBar at the bottom, a NavHost in the body
 * and an update banner over the top. The body's routes are the tab routes plus "profile" and
 * "details/{id}". DzinNav owns the NavController and reads the current route from its back stack.
 * It passes that route down to GlassNavBar, which highlights the matching tab. A tap comes back up
 * as a Dest, and DzinNav then either pops to Main or navigates to the tab. The banner follows
 * AppUpdater's state flow and recomposes whenever that state changes.
 */
package ru.garlevel.dzin.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import ru.garlevel.dzin.ui.components.UpdateDownloadingBanner
import ru.garlevel.dzin.ui.components.UpdateReadyBanner
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.components.liquidGlass
import ru.garlevel.dzin.ui.screens.CreateScreen
import ru.garlevel.dzin.ui.screens.DetailsScreen
import ru.garlevel.dzin.ui.screens.HistoryScreen
import ru.garlevel.dzin.ui.screens.MainScreen
import ru.garlevel.dzin.ui.screens.ProfileScreen
import ru.garlevel.dzin.ui.screens.UsersScreen
import ru.garlevel.dzin.ui.theme.InkMuted
import ru.garlevel.dzin.ui.theme.navShape
import ru.garlevel.dzin.update.AppUpdater
import ru.garlevel.dzin.update.UpdateState

/**
 * This list sets the tab order in the bar. The Help route shows HelpScreen.
 */
val bottomItems: List<Dest> = listOf(Dest.Main, Dest.Create, Dest.History, Dest.Users, Dest.Help)

@Composable
fun DzinNav() {
    val navController = rememberNavController()
    // Reading the back stack entry as State recomposes the bar on every navigation. The route is
    // null until the graph has an entry, and then no tab matches.
    val entry by navController.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    val context = LocalContext.current
    val updateState by AppUpdater.state.collectAsState()

    // The effect is keyed on Unit, so it runs once when DzinNav enters composition, not on each
    // recomposition. restorePending is called before check.
    LaunchedEffect(Unit) {
        AppUpdater.restorePending(context)
        AppUpdater.check(context)
    }

    Scaffold(
        modifier = Modifier.appBackground(),
        bottomBar = {
            GlassNavBar(route) { dest ->
                if (dest.route == Dest.Main.route) {
                    // Главная — возвращаемся к ней по стеку, не создавая новый экран
                    navController.popBackStack(Dest.Main.route, inclusive = false)
                } else {
                    // singleTop + saveState/restoreState: повторное нажатие не плодит дубль и
                    // сохраняет состояние вкладки
                    navController.navigate(dest.route) {
                        // Popping up to the start destination with saveState keeps the stack at
                        // the start entry plus one tab. For example, Main → History → Users leaves
                        // Main, Users. The popped tab's state is saved so restoreState can bring
                        // it back when that tab is chosen again.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
        },
        containerColor = Color.Transparent
    ) { pad ->
        Box(Modifier.padding(pad)) {
        NavHost(navController, startDestination = Dest.Main.route) {
            composable(Dest.Main.route) {
                // The id is put into the "details/{id}" pattern declared below, so this string has
                // to keep the same shape as that route.
                MainScreen(onOpen = { id -> navController.navigate("details/$id") })
            }
            composable(Dest.Create.route) {
                CreateScreen(
                    onCreated = {
                        navController.navigate(Dest.Main.route) {
                            // Main is the start destination, so popping to it and launchSingleTop
                            // reuse the existing Main entry instead of stacking a second copy.
                            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                            launchSingleTop = true
                        }
                    },
                    onBack = { navController.popBackStack() }
                )
            }
            composable(Dest.History.route) {
                HistoryScreen(onOpen = { id -> navController.navigate("details/$id") })
            }
            composable(Dest.Users.route) {
                // This route takes no argument, unlike the details route.
                UsersScreen(onOpenProfile = { navController.navigate("profile") })
            }
            composable(Dest.Help.route, content = DzinNavLambdas.helpContent)
            composable("profile") { ProfileScreen(onBack = { navController.popBackStack() }) }
            // A missing "id" argument becomes an empty string, so DetailsScreen always gets a
            // non-null id.
            composable("details/{id}") { back ->
                DetailsScreen(back.arguments?.getString("id") ?: "", onBack = { navController.popBackStack() })
            }
        }
        // The Box draws its children in order, so the banner sits above the NavHost content.
        // Binding the delegated state to u lets the smart cast read versionName or progress. Any
        // other state draws nothing.
        when (val u = updateState) {
            is UpdateState.Ready -> UpdateReadyBanner(
                versionName = u.versionName,
                onRestart = { AppUpdater.applyAndRestart(context) },
                onLater = { AppUpdater.dismiss() },
                modifier = Modifier.align(Alignment.TopCenter).padding(16.dp)
            )
            is UpdateState.Downloading -> UpdateDownloadingBanner(
                progress = u.progress,
                modifier = Modifier.align(Alignment.TopCenter).padding(16.dp)
            )
            else -> Unit
        }
        }
    }
}

@Composable
private fun GlassNavBar(route: String?, onSelect: (Dest) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 10.dp)
            // Одна плавающая капсула, внутри которой стеклянные таблетки вкладок.
            .liquidGlass(navShape, elevation = 14.dp)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each Dest in bottomItems gets one pill. A tab is selected only when the current route
        // equals its route exactly, so on "profile" or "details/..." no tab is highlighted.
        bottomItems.forEach { dest ->
            val sel = route == dest.route
            Column(
                Modifier
                    .clip(navShape)
                    .background(if (sel) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else Color.Transparent)
                    .clickable { onSelect(dest) }
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon and the label share one tint, so a selected tab shows both in the
                // primary color.
                val tint = if (sel) MaterialTheme.colorScheme.primary else InkMuted
                Icon(dest.icon, contentDescription = dest.label, tint = tint)
                Text(
                    dest.label,
                    color = tint,
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                )
            }
        }
    }
}
