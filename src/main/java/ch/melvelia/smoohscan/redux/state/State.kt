/*
 * Holds the whole app state as one read-only snapshot; every field has a default, so State()
 * starts with no devices, scans or documents and a backstack holding only the HOME screen.
 */
package ch.melvelia.smoohscan.redux.state

import ch.melvelia.smoohscan.ui.helpers.Navigation
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization can only encode this if every nested type, such as Device, Scan and
 * NavState, is serializable too.
 */
@Serializable
data class State(
    val pairedDevices: Map<String, Device> = emptyMap(),
    val scans: List<Scan> = emptyList(),
    val connectedDevices: List<Device> = emptyList(),
    val systemState: SystemState = SystemState(false, false),
    val startStopSymbols: StartStop = StartStop(),
    val blobs: List<Blob> = emptyList(),
    val documents: List<Document> = emptyList(),
    val selectedDocument: Document? = null,
    val backstack: List<NavState> = listOf(NavState(Navigation.HOME)),
    val saveDocumentsFolder: String? = null,
    val saveDocumentAs: String? = null,
)
