/*
 * Holds one lazy-list item lambda that renders only a 20.dp empty spacer, the same height as the
 * history list's bottom gap.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val mainBottomGapItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(20.dp))
}
