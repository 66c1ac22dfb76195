/*
 * Applies scan actions to the state: reset replaces the list, delete drops matching ids, and
 * update swaps in a scan by id. Any other action returns the state unchanged.
 */
package ch.melvelia.smoohscan.redux.reducers

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.Reducer
import ch.melvelia.smoohscan.redux.ScanAction
import ch.melvelia.smoohscan.redux.state.State

class ScanReducer : Reducer {
    override fun reduce(action: Action, state: State): State = when (action) {
        is ScanAction.ResetScans -> handleResetScan(action, state)
        is ScanAction.DeleteScan -> handleDeleteScan(action, state)
        is ScanAction.UpdateScan -> handleUpdateScan(action, state)
        else -> state
    }

    /**
     * An update moves the scan to the end, so with scans [1,2,3], updating scan 2 gives [1,3,2].
     * An unknown id is simply appended.
     */
    private fun handleUpdateScan(action: ScanAction.UpdateScan, state: State) =
        with(state.scans.toMutableList()) {
            removeIf { it.scanId == action.scan.scanId }
            add(action.scan)
            state.copy(scans = this)
        }

    private fun handleDeleteScan(action: ScanAction.DeleteScan, state: State) =
        state.copy(scans = state.scans.filter { it.scanId != action.scanId })

    private fun handleResetScan(action: ScanAction.ResetScans, state: State) =
        state.copy(scans = action.scans)

}
