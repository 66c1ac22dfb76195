/*
 * Draws the app bar from the navigation backstack in the given State: a back button, the name of
 * the top screen as the title, and a settings button. The buttons change no local state; they
 * dispatch navigation actions to the shared Store, and the bar redraws from the resulting
 * backstack.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.sharp.ArrowBack
import androidx.compose.material.icons.sharp.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ch.melvelia.smoohscan.redux.NavAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.state.NavState
import ch.melvelia.smoohscan.redux.state.State
import ch.melvelia.smoohscan.ui.helpers.AppTheme
import ch.melvelia.smoohscan.ui.helpers.Navigation

@Composable
fun TopBar(state: State) {
    // Back is offered only when a screen lies beneath the current one, so a backstack of size 1
    // hides it.
    val showBackButton = state.backstack.size > 1
    // last() throws on an empty backstack, so the bar needs at least one entry; settings is hidden
    // while the settings screen is already on top.
    val showSettingsButton = state.backstack.last().name != Navigation.SETTINGS

    val title = state.backstack.last().name

    TopAppBar(backgroundColor = MaterialTheme.colors.secondary, contentColor = MaterialTheme.colors.onSecondary,
        content = {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = AppTheme.spacing(3), end = AppTheme.spacing(3)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {


                /// Back-Button
                IconButton(
                    onClick = {
                        Store.dispatch(NavAction.PopFromBackstack)
                    },
                    enabled = showBackButton,
                ) {
                    // A disabled button keeps its slot but draws no icon, so SpaceBetween still
                    // keeps the title between two equal slots.
                    if(showBackButton) Icon(Icons.Sharp.ArrowBack, "Zurück")
                }

                // Title
                Text(text = title)

                // SettingsButton
                IconButton(
                    onClick = {
                        Store.dispatch(NavAction.PushToBackstack(NavState(Navigation.SETTINGS)))
                    },
                    enabled = showSettingsButton
                ) {
                    if(showSettingsButton) Icon(Icons.Sharp.Settings, "Einstellungen")
                }
            }
        })
    Divider()
}
