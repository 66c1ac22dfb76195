/*
 * Desktop entry point that builds the app-wide Store from persisted state, mirrors its updates
 * into Compose state and renders the main view in a themed window. initStore runs first so
 * Store.currentState already holds the loaded state when it is read. Closing the window shows a
 * spinner and dispatches a save and then a shutdown action.
 */
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

import ch.melvelia.smoohscan.redux.PersistenceAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.SystemAction
import ch.melvelia.smoohscan.redux.reducers.BlobReducer
import ch.melvelia.smoohscan.redux.reducers.DeviceReducer
import ch.melvelia.smoohscan.redux.reducers.DocumentReducer
import ch.melvelia.smoohscan.redux.reducers.NavReducer
import ch.melvelia.smoohscan.redux.reducers.ScanReducer
import ch.melvelia.smoohscan.redux.reducers.SystemReducer
import ch.melvelia.smoohscan.redux.sagas.NetworkSaga
import ch.melvelia.smoohscan.redux.sagas.PersistenceSaga
import ch.melvelia.smoohscan.redux.sagas.SaveDocumentSaga
import ch.melvelia.smoohscan.redux.sagas.SystemSaga
import ch.melvelia.smoohscan.ui.composables.MainView
import ch.melvelia.smoohscan.ui.composables.misc.Spinner
import ch.melvelia.smoohscan.ui.helpers.AppTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun main() {
    application {
        initStore()
        val state = mutableStateOf(Store.currentState)
        val showSpinnerState = remember { mutableStateOf(false) }
        // mirror every store update into the compose state
        CoroutineScope(Dispatchers.Main).launch(
            block = remember<suspend CoroutineScope.() -> Unit>(state) {
                { Store.stateObservers.collect { state.value = it } }
            }
        )

        val painter = painterResource("app_icon.png")

        // The close handler does not close the window itself; it only shows the spinner and
        // dispatches actions.
        Window(
            onCloseRequest = remember(showSpinnerState) {
                {
                    showSpinnerState.value = true
                    // SaveState is dispatched before Shutdown so the persistence action comes
                    // first.
                    Store.dispatch(PersistenceAction.SaveState)
                    Store.dispatch(SystemAction.Shutdown)
                }
            },
            title = "Smoohscan",
            icon = painter,
        ) {
            MaterialTheme(
                colors = AppTheme.lightColors,
            ) {
                // The scrollbar style reads MaterialTheme shapes and colors, so it must be
                // provided inside MaterialTheme to get AppTheme.lightColors.
                CompositionLocalProvider(
                    LocalScrollbarStyle provides ScrollbarStyle(
                        thickness = 8.dp,
                        minimalHeight = 16.dp,
                        shape = MaterialTheme.shapes.small,
                        hoverDurationMillis = 300,
                        hoverColor = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                        unhoverColor = MaterialTheme.colors.onSurface.copy(alpha = 0.12f)
                    )
                ) {
                    MainView(state.value)
                    // The spinner is composed after MainView, so it is drawn on top of it.
                    if (showSpinnerState.value) Spinner("Smoohscan DNS Einträge werden gelöscht,\ndies kann einige Sekunden dauern…")
                }
            }
        }
    }
}

/**
 * Seeds the Store with the persisted state, then registers the reducers and sagas that handle
 * later actions.
 */
fun initStore() {
    val persistenceSaga = PersistenceSaga(Store::dispatch)
    // the persisted state is loaded before reducers and sagas are registered
    val startState = persistenceSaga.loadState()
    Store.forceState(startState, true)
    Store += DeviceReducer()
    Store += ScanReducer()
    Store += SystemReducer()
    Store += BlobReducer()
    Store += DocumentReducer()
    Store += NavReducer()
    // NetworkSaga gets the loaded start state directly as well as the dispatch function.
    Store += NetworkSaga(Store::dispatch, startState)
    Store += persistenceSaga
    Store += SystemSaga()
    Store += SaveDocumentSaga()
    // Dispatched last, after every reducer and saga is registered, so all of them receive this
    // action.
    Store.dispatch(SystemAction.ChangePersistence(false))
}
