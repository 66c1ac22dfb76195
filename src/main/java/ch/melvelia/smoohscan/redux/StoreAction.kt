/*
 * Declares a single store-wide action, StateReset, carrying no data.
 */
package ch.melvelia.smoohscan.redux

sealed class StoreAction : Action {
    object StateReset : StoreAction()
}
