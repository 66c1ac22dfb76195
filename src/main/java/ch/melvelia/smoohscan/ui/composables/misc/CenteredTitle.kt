/*
 * Draws one heading in the theme's h5 style, centred horizontally by aligning the text to the
 * middle of a full-width box.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun CenteredTitle(text: String) {
    Box(modifier = Modifier.fillMaxWidth()) {
        Text(text, Modifier.align(Alignment.Center), style = MaterialTheme.typography.h5)
    }
}
