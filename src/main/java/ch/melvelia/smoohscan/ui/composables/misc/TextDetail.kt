/*
 * Lays out one label-value pair across the full width, with the bold label at the start and the
 * value pushed to the end. Only the value can be selected. A spacer after the row leaves a gap
 * before whatever the caller places next.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import ch.melvelia.smoohscan.ui.helpers.AppTheme

@Composable
fun TextDetail(text: String, detail: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold),
        )
        // Only the value is wrapped, so selecting text copies the value without its label.
        SelectionContainer {
            Text(
                text = detail,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.body1,
            )
        }
    }
    // This spacer is a sibling after the Row rather than inside it, so it adds vertical space only
    // when the caller stacks these in a Column.
    Spacer(modifier = Modifier.padding(top = AppTheme.spacing(1)))
}
