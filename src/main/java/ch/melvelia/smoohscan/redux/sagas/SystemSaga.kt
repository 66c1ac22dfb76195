/*
 * Exits the process after a Shutdown once DNS and the server are down and the state is persisted.
 */
package ch.melvelia.smoohscan.redux.sagas

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.SystemAction
import ch.melvelia.smoohscan.redux.state.State
import kotlin.system.exitProcess

class SystemSaga : Saga {

    /**
     * Stays set after Shutdown, so every later action rechecks the flags until the process exits.
     */
    private var initShutdownInProgress = false

    override fun onAction(action: Action, state: State) {
        tryShutdown(action, state)
    }

    private fun tryShutdown(action: Action, state: State) {
        if (action is SystemAction.Shutdown) initShutdownInProgress = true
        if (initShutdownInProgress && canShutSystemDown(state)) exitProcess(0)
    }

    private fun canShutSystemDown(state: State) = with(state.systemState) {
        !isDNSRegistered && !isServerRunning && isStatePersisted
    }
}
