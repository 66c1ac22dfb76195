/*
 * Declares the UI action that requests pairing, wrapping the received HelloCommand.
 */
package ch.melvelia.smoohscan.redux

import ch.melvelia.smoohscan.data.HelloCommand

sealed class UIAction : Action {
    data class PairDeviceRequest(val pairCommand: HelloCommand): UIAction()
}
