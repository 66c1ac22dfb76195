/*
 * Shows a full-screen home view with two icon-and-label buttons side by side, vertically centred.
 * Neither button navigates by itself: each click dispatches a PushToBackstack action carrying a
 * fresh NavState to the shared Store, which then handles the screen change. HomeButton lays out an
 * image above its title and makes both clickable as one unit.
 */
package ch.melvelia.smoohscan.ui.composables.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ch.melvelia.smoohscan.redux.NavAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.state.NavState
import ch.melvelia.smoohscan.ui.helpers.Navigation

@Composable
fun Home() {
    // SpaceAround gives each button equal space on both sides, so the two stay evenly spread as
    // the window resizes.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button label is a literal apart from the NavState's Navigation key. Renaming one
        // does not change the other, so keep both equal.
        HomeButton(
            title = "Einzahlungsscheine",
            painter = painterResource("esr_icon.png"),
            onClick = {
                Store.dispatch(NavAction.PushToBackstack(NavState(Navigation.SCANS)))
            }
        )

        HomeButton(
            title = "Dokumente",
            painter = painterResource("documents_icon.png"),
            onClick = {
                Store.dispatch(NavAction.PushToBackstack(NavState(Navigation.DOCUMENTS)))
            }
        )
    }
}

@Composable
private fun HomeButton(
    title: String,
    painter: Painter,
    onClick: () -> Unit
) {
    // Because the column only wraps its content, taps register on the icon and label alone, not on
    // the empty row space around them.
    Column(
        modifier = Modifier
            .wrapContentSize()
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description marks the image as decorative, so accessibility services
        // announce only the Text below.
        Image(painter, null, modifier = Modifier.size(256.dp))
        Text(
            text = title,
            color = MaterialTheme.colors.primary

        )
    }
}
