/*
 * Renders a section heading as h6 text with a divider beneath it and a fixed gap before whatever
 * content follows.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ch.melvelia.smoohscan.ui.helpers.AppTheme

@Composable
fun Title(text: String) {
    Text(text = text, style = MaterialTheme.typography.h6)
    Divider()
    // A square spacer of two spacing units; inside a Column its height becomes the gap below the
    // divider.
    Spacer(modifier = Modifier.size(AppTheme.spacing(2)))
}
