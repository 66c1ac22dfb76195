/*
 * A full-width, single-line text field labelled "Filter", controlled by the caller, which shows
 * the given value and reports each edit through onValueChange.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Filter(value: String, onValueChange: (String) -> Unit) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Filter") },
        singleLine = true,
    )
}
