/*
 * Holds two fixed item lambdas for a lazy list: a spaced title and a trailing blank gap. Both are
 * top-level values, so each is a single instance.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.garlevel.dzin.ui.theme.InkDark

/**
 * The 8.dp spacer comes before the heading, so the title sits below the list's top edge.
 */
internal val historyTitleItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))
    Text("История", color = InkDark, style = MaterialTheme.typography.headlineLarge)
}

/**
 * Renders only empty space and has the same height as the main screen's bottom gap.
 */
internal val historyBottomGapItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(20.dp))
}
