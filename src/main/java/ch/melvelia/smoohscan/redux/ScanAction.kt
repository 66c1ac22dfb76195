/*
 * Actions that replace the whole scan list, remove one scan by its id, or replace a single scan.
 */
package ch.melvelia.smoohscan.redux

import ch.melvelia.smoohscan.redux.state.Scan

sealed class ScanAction : Action {
    data class ResetScans(val scans: List<Scan>) : ScanAction()
    data class DeleteScan(val scanId: Int) : ScanAction()
    data class UpdateScan(val scan: Scan) : ScanAction()
}
