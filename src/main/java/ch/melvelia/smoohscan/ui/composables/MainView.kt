/*
 * Renders the main window from a State: a Scaffold with a top bar, a warning snackbar while DNS
 * registration has failed, and a body picked by the name of the last backstack entry. MainView
 * also collects actions from Store, and a pair request opens a confirmation dialog whose answer
 * goes back to Store as a DeviceAction.PairDevice. An update dialog opens at start when
 * IBANToolWrapper reports expiry and can open a web page in the system browser.
 */
package ch.melvelia.smoohscan.ui.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ch.melvelia.smoohscan.data.HelloCommand
import ch.melvelia.smoohscan.iban.IBANToolWrapper
import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.DeviceAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.UIAction
import ch.melvelia.smoohscan.redux.state.State
import ch.melvelia.smoohscan.ui.composables.misc.TopBar
import ch.melvelia.smoohscan.ui.composables.screens.Document
import ch.melvelia.smoohscan.ui.composables.screens.Documents
import ch.melvelia.smoohscan.ui.composables.screens.Home
import ch.melvelia.smoohscan.ui.composables.screens.Scan
import ch.melvelia.smoohscan.ui.composables.screens.Settings
import ch.melvelia.smoohscan.ui.helpers.AppTheme
import ch.melvelia.smoohscan.ui.helpers.Navigation

import java.awt.Desktop
import java.net.URI

@Composable
fun MainView(state: State) {

    val (openPairDialog, setOpenPairDialog) = remember { mutableStateOf(false) }
    // remember evaluates isExpired() only on first composition, so expiry reached while the view
    // is open does not reopen the dialog, and once closed it stays closed.
    val (openUpdateDialog, setOpenUpdateDialog) = remember { mutableStateOf(IBANToolWrapper.isExpired()) }
    // A plain var, not remembered: it is rebuilt on every recomposition from the latest action, so
    // any later non-pair action clears it and hides the dialog.
    var helloCommand: HelloCommand? = null
    // Holds the most recent action from Store; writing it through the delegate triggers
    // recomposition.
    var action : Action? by remember { mutableStateOf(null) }

    // One collector for the life of this view; it runs on the composition's (main) thread.
    LaunchedEffect(Unit) {
        Store.actionObservers.collect {
            action = it
            // Only a new pair request opens the dialog, so an answered one stays closed.
            if (it is UIAction.PairDeviceRequest) setOpenPairDialog(true)
        }
    }
    // show modal when match
    if (action is UIAction.PairDeviceRequest) {
        // The cast is needed because action is a delegated property, which Kotlin cannot
        // smart-cast after the is check.
        helloCommand = (action as UIAction.PairDeviceRequest).pairCommand
    }

    Scaffold(
        topBar = {
            TopBar(state)
        },
        bottomBar = {
            if (!state.systemState.isDNSRegistered) {
                DNSSnackBar()
            }
        },
        content = {
            Box(modifier = Modifier.padding(AppTheme.spacing(3)), contentAlignment = Alignment.TopStart) {
                // The route is the name of the top backstack entry; backstack must not be empty,
                // since last() throws on an empty list.
                when (state.backstack.last().name) {
                    Navigation.HOME -> Home()
                    Navigation.SCANS -> Scan(state.scans)
                    Navigation.DOCUMENTS -> Documents(state.documents, state.blobs)
                    Navigation.SETTINGS -> Settings(state)
                    Navigation.DOCUMENT -> Document(
                        state.selectedDocument,
                        state.saveDocumentAs,
                        state.saveDocumentsFolder
                    )
                }

                // The dialog needs both a pending pair request and the open flag; answering it
                // clears the flag while the request stays the latest action.
                if (helloCommand != null && openPairDialog){
                    // The !! is needed because Kotlin does not smart-cast a local var read inside
                    // a lambda; the check on the line above guards it.
                    PairDialog(helloCommand!!, setOpenPairDialog = setOpenPairDialog)

                }
                if (openUpdateDialog){
                    UpdateDialog(setOpenUpdateDialog = setOpenUpdateDialog)
                }
            }
        }
    )
}

@Composable
private fun DNSSnackBar() {
    Box(
        Modifier.padding(AppTheme.spacing(3)),
        contentAlignment = Alignment.TopStart
    ) {
        Snackbar(
            backgroundColor = MaterialTheme.colors.secondary,
            content = {
                Text(
                    "DNS-Eintrag smoohscan.local konnte nicht erstellt werden. Connect von Mobilgeräten muss manuell erfolgen. Für automatische Registration installiere Bonjour-Service (https://support.apple.com/kb/DL999 )."
                )
            }
        )
    }
}

/**
 * Each way out, confirm, cancel or dismissing by clicking outside, closes the dialog and then
 * dispatches exactly one PairDevice for this command, with true only for confirm.
 */
@Composable
private fun PairDialog(command: HelloCommand, setOpenPairDialog: (Boolean) -> Unit) {
    // Pair Dialog
    val onAction : (Boolean) ->  Unit = {
        setOpenPairDialog(false)
        Store.dispatch(DeviceAction.PairDevice(command, it))
    }

    AlertDialog(
        onDismissRequest = { onAction(false)},
        confirmButton = {
            Button(onClick = { onAction(true) } ) {
                Text("Ja")
            }
        },
        dismissButton = {
            OutlinedButton(onClick = { onAction(false) } ) {
                Text("Abbrechen")
            }
        },
        title = {
            Text(text = "Verbindung")
        },
        text = {
            Text("Wollen Sie das Verbinden des Geräts ${command.name} erlauben?" +
                    " Dies kann in den Einstellungen geändert werden.")
        },
    )
}

/**
 * Has no cancel button; dismissing closes it without opening the site, and confirming opens the
 * site before closing.
 */
@Composable
private fun UpdateDialog(setOpenUpdateDialog : (Boolean) -> Unit) {
    // Update Dialog
    AlertDialog(
        modifier = Modifier.width(256.dp),
        onDismissRequest = { setOpenUpdateDialog(false)},
        confirmButton = {
            Button(onClick = { openSmoohscanSite(); setOpenUpdateDialog(false) } ) {
                Text("Auf Webseite gehen")
            }
        },
        title = {
            Text(text = "Update")
        },
        text = {
            Text(
                "Die Databank zum Einlesen der QR-Codes ist nicht mehr aktuell.\n" +
                    "Es muss ein Update/BugFix durchgeführt werden.\n" +
                    "Bitte prüfen Sie, ob es eine neue Version der Smoohscan-Software gibt.")
        },
    )
}

/**
 * Does nothing, with no message, when the platform lacks desktop support or the browse action, so
 * the user then gets no page.
 */
private fun openSmoohscanSite() {
    val uri = URI.create("https://www.vendor.example/produkte/scanner")
    if (Desktop.isDesktopSupported()) {
        val desktop = Desktop.getDesktop()
        if (desktop.isSupported(Desktop.Action.BROWSE)) desktop.browse(uri)
    }
}
