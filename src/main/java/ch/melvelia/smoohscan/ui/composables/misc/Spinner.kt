/*
 * Shows a full-screen waiting view: a column fills all available space over a tinted background
 * and centers a circular progress indicator above an optional bold caption in the theme's primary
 * color.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import ch.melvelia.smoohscan.ui.helpers.AppTheme

@Composable
fun Spinner(text: String?) {

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xf1ffffff)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
        // The spacer is always placed, even with no caption, so the indicator sits slightly above
        // the true center in that case.
        Spacer(Modifier.size(AppTheme.spacing(2)))
        // With null the caption is skipped entirely, while an empty string still composes an empty
        // Text.
        if (text != null) {
            Text(
                text = text,
                color = MaterialTheme.colors.primary,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.body1
            )
        }
    }
}
