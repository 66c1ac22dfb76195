/*
 * Renders the settings screen from a State in one vertically scrolling column: connection details,
 * paired devices, the prefix and suffix put around scans, and help and about text. Fixed spacers
 * sit between the sections. No section keeps state of its own. The text fields and the delete
 * button dispatch actions to Store, and the screen shows the changed values once a new State is
 * passed in. openLink hands the help link to the system browser.
 */
package ch.melvelia.smoohscan.ui.composables.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

import ch.melvelia.smoohscan.data.HelloCommand
import ch.melvelia.smoohscan.redux.DeviceAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.SystemAction
import ch.melvelia.smoohscan.redux.state.Device
import ch.melvelia.smoohscan.redux.state.StartStop
import ch.melvelia.smoohscan.redux.state.State
import ch.melvelia.smoohscan.ui.composables.misc.TextDetail
import ch.melvelia.smoohscan.ui.composables.misc.Title
import ch.melvelia.smoohscan.ui.composables.misc.Tooltip
import ch.melvelia.smoohscan.ui.helpers.AppTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.Trash

import java.awt.Desktop
import java.net.URI

/**
 * The sections come in a fixed order: connection, devices when there are any, prefix/suffix, help
 * and about. Each is followed by a four-unit spacer.
 */
@Composable
fun Settings(state: State) =
    Column(
        Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The port is passed as text and the IP list as it is. SettingsConnection decides from the
        // DNS flag whether they are shown.
        SettingsConnection(state.systemState.isDNSRegistered, state.systemState.ip, state.systemState.port.toString())
        Spacer(Modifier.size(AppTheme.spacing(4)))
        // The device section and its spacer are skipped entirely when no device is paired.
        if (state.pairedDevices.values.isNotEmpty()) {
            // The devices are the map's values, in the map's iteration order. Their connection
            // status is matched inside SettingsDevice.
            SettingsDevice(state.pairedDevices.values.toList(), state.connectedDevices)
            Spacer(Modifier.size(AppTheme.spacing(4)))
        }

        // Both text fields show startStopSymbols. An edit appears in a field only after it has
        // gone through Store and a new State arrives.
        SettingsStartStopCharacter(state.startStopSymbols)
        Spacer(Modifier.size(AppTheme.spacing(4)))
        SettingsHelp()
        Spacer(Modifier.size(AppTheme.spacing(4)))
        SettingsAbout()
        Spacer(Modifier.size(AppTheme.spacing(4)))
    }

@Composable
private fun SettingsConnection(
    isDNSRegistered: Boolean,
    IPs: List<String>,
    port: String
) {
    Title("Verbindungsinformationen")
    // IPs and port stay hidden until DNS registration is done, and only the status line shows.
    if (!isDNSRegistered)
        TextDetail("Status:", "DNS wird gestartet...")
    else {
        // Each address gets its own row, and the single port applies to all of them.
        for (ip in IPs) {
            TextDetail("IP:", ip)
        }
        TextDetail("Port:", port)
    }
}

/**
 * connectedDevices is used only for the name check. Each paired device gets one card with a status
 * icon, its name and a delete button.
 */
@Composable
private fun SettingsDevice(
    pairedDevices: List<Device>,
    connectedDevices: List<Device>
) {
    Title("Erlaubte Geräte")
    // Each paired device gets one card followed by a one-unit spacer, in list order.
    for (device in pairedDevices) {
        // A paired device counts as connected when a connected device has the same name
        val isConnected: Boolean = connectedDevices.map { it.name }.contains(device.name)
        Card {
            Row(
                Modifier.fillMaxWidth().padding(start = AppTheme.spacing(2), end = AppTheme.spacing(2)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    Modifier,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon and tint both follow the name match above; Color.Unspecified keeps
                    // the icon's own colors when disconnected.
                    val wifiIconPath = if (isConnected) "wifi_on_icon_24.svg" else "wifi_off_icon_24.svg"
                    val wifiIconTint = if (isConnected) MaterialTheme.colors.primary else Color.Unspecified
                    Icon(
                        painterResource(wifiIconPath),
                        "Verbindungsstatus",
                        tint = wifiIconTint
                    )
                    Spacer(Modifier.size(AppTheme.spacing(1)))
                    Text(device.name)
                }

                // Deleting dispatches PairDevice with accepted false and an empty data hash. This
                // is the same answer the pair dialog sends for Abbrechen, and the settings test
                // shows it removes the device from pairedDevices.
                IconButton(
                    onClick = { Store.dispatch(DeviceAction.PairDevice(HelloCommand(device.deviceId, device.name, ""), false )) },
                    content = {
                        Icon(
                            TablerIcons.Trash,
                            "Gerät löschen",
                            tint = Color.Red,
                        )
                    }
                )
            }
        }
        Spacer(Modifier.size(AppTheme.spacing(1)))
    }
}

@Composable
private fun SettingsStartStopCharacter(startStop: StartStop) {
    Title("Präfix / Suffix beim Einfügen")
    // Both fields take weight 1 with fill, so they share the row width equally on either side of
    // the one-unit spacer.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null start shows as an empty field. Each keystroke dispatches ChangeStartStopSymbol
        // with the new prefix and the current suffix, so the suffix is kept.
        TextField(
            startStop.start ?: "",
            { Store.dispatch(SystemAction.ChangeStartStopSymbol(it, startStop.stop)) },
            modifier = Modifier.weight(1f, true),
            singleLine = true,
            label = { Row {
                Text("Präfix")
                Spacer(Modifier.width(AppTheme.spacing(1)))
                Tooltip("Wir dieses Symbol vor dem Strichcode eingefügt")
            } }
        )
        Spacer(Modifier.size(AppTheme.spacing(1)))
        // This mirrors the prefix field: the new suffix is sent together with the current prefix.
        TextField(
            startStop.stop ?: "",
            { Store.dispatch(SystemAction.ChangeStartStopSymbol(startStop.start, it)) },
            modifier = Modifier.weight(1f, true),
            singleLine = true,
            label = { Row {
                Text("Suffix")
                Spacer(Modifier.width(AppTheme.spacing(1)))
                Tooltip("Wir dieses Symbol nach dem Strichcode eingefügt")
            } }
        )
    }
}

@Composable
private fun SettingsHelp(
) {
    Title("Hilfe")
    Spacer(Modifier.size(AppTheme.spacing(2)))
    Text("Scans können direkt in ein Textfeld eingefügt werden. Für Linux muss folgendes Tool installiert sein:")
    // The link text is an annotated string: body1 style for the whole, primary color and underline
    // for the word, and a URL annotation holding the address.
    val annotatedText = buildAnnotatedString {
        this.withStyle(style = MaterialTheme.typography.body1.toSpanStyle()) {
            // The annotation is pushed before the word and popped right after it, so it spans
            // exactly the appended text, which is the whole string.
            pushStringAnnotation(
                tag = "URL",
                annotation = "https://blog.hostonnet.com/installation-of-xdotool-on-linux"
            )
            this.withStyle(style = SpanStyle(color = MaterialTheme.colors.primary, textDecoration = TextDecoration.Underline)) {
                append("xdotool")
            }
            pop()
        }
    }

    // onClick receives the character offset of the click. A click on the word finds the URL
    // annotation at that offset, and first() returns the address for openLink.
    ClickableText(
        annotatedText,
        onClick = { openLink(annotatedText.getStringAnnotations("URL", it, it).first().item) }
    )
    Text("Für MacOS stellen Sie sicher, dass Smoohscan Text automatisch einfügen darf:")
    Spacer(Modifier.size(AppTheme.spacing(1)))
    // The settings path sits on a surface-colored background with one unit of padding, setting it
    // apart from the surrounding text.
    Text(
        "System Preferences > Security & Privacy > Privacy > Accessibility",
        Modifier.background(MaterialTheme.colors.surface).padding(AppTheme.spacing(1))
    )
    Spacer(Modifier.size(AppTheme.spacing(1)))
    Text("(Es ist möglich, dass eine alte Smoohscan Version bereits vorhanden ist. In diesem Fall, die alte Version löschen und die neue hinzufügen)")
}

/**
 * Shows a title, a version line and a thank-you text, with no interaction.
 */
@Composable
private fun SettingsAbout(
) {
    Title("Über")
    TextDetail("Version:", "3.2.8")
    Text("Ein Dankeschön")
    Text("\nWir möchten uns bei all unseren Testern bedanken. Ohne euch wäre es nicht möglich gewesen, all die kleinen Bugs zu beseitigen und auch das eine oder andere Feature wäre ohne euch einiges komplizierter geblieben ;D\n\nMax \"Maxi-san\" Muster,\nLena Beispiel,\nPaul Probst,\nSara Testfeld,\nTim Vorlage,\nNina Platzhalter,\nFelix Musterli,\nJana Beispielmann,\nUgo Testini,\nExample Ensemble")
}

// Opens the URL in the system browser when the desktop supports it
private fun openLink(url: String) {
    // URI.create throws on a malformed string, and it runs before the desktop checks.
    val uri = URI.create(url)

    // Without desktop or BROWSE support the call does nothing and reports nothing to the caller.
    if (Desktop.isDesktopSupported()) {
        val desktop: Desktop = Desktop.getDesktop()

        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            // browse hands the URI to the default browser. Any exception it throws is not caught
            // here and reaches the click handler.
            desktop.browse(uri)
        }
    }
}
