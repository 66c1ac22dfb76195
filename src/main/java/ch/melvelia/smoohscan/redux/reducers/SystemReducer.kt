/*
 * Maps system actions onto the state. The server and DNS flags, the persistence flag and the
 * address each update a copy of the nested systemState. The start/stop symbols replace a top-level
 * StartStop value. Other actions return the state as is.
 */
package ch.melvelia.smoohscan.redux.reducers

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.Reducer
import ch.melvelia.smoohscan.redux.SystemAction
import ch.melvelia.smoohscan.redux.state.StartStop
import ch.melvelia.smoohscan.redux.state.State

class SystemReducer : Reducer {
    override fun reduce(action: Action, state: State): State = when (action) {
        is SystemAction.ChangeServerState -> handleChangeSystemState(action, state)
        is SystemAction.ChangePersistence -> handlePersistenceChange(action, state)
        is SystemAction.ChangeServerInfo -> handleServerInfo(action, state)
        is SystemAction.ChangeStartStopSymbol -> handleStartStopSymbol(action, state)
        else -> state
    }

    private fun handleStartStopSymbol(action: SystemAction.ChangeStartStopSymbol, state: State): State{
        val startStop = StartStop(action.start, action.stop)

        return state.copy(startStopSymbols = startStop)
    }

    /**
     * Only ip and port change here; the running and persistence flags in systemState are carried
     * over by the copy.
     */
    private fun handleServerInfo(action: SystemAction.ChangeServerInfo, state: State) =
        state.copy(systemState = state.systemState.copy(ip = action.ip, port = action.port))

    private fun handlePersistenceChange(action: SystemAction.ChangePersistence, state: State) =
        state.copy(systemState = state.systemState.copy(isStatePersisted = action.dataSaved))

    /**
     * Both flags are set from one action, and SystemSaga waits for both to be false before it
     * exits.
     */
    private fun handleChangeSystemState(action: SystemAction.ChangeServerState, state: State) =
        state.copy(
            systemState = state.systemState.copy(
                isDNSRegistered = action.dnsRunning,
                isServerRunning = action.serverRunning,
            )
        )
}
