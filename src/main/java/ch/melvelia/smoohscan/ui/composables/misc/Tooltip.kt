/*
 * Wraps an info icon in a TooltipArea whose tooltip is the text on a raised, small-shaped surface.
 * The same text is also the icon's content description.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ch.melvelia.smoohscan.ui.helpers.AppTheme

/**
 * A small info icon; the text shows while the pointer rests on it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Tooltip(text: String) {
    TooltipArea(
        tooltip = {
            Surface(elevation = AppTheme.spacing(1), shape = MaterialTheme.shapes.small) {
                Text(text, Modifier.padding(AppTheme.spacing(1)), style = MaterialTheme.typography.body2)
            }
        }
    ) {
        // The icon is two spacing units square and is the hover target that shows the tooltip.
        Icon(Icons.Outlined.Info, text, Modifier.size(AppTheme.spacing(2)))
    }
}
