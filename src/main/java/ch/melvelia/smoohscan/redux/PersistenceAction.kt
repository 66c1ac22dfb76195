/*
 * Persistence requests that carry no data, so each is a single object instance.
 */
package ch.melvelia.smoohscan.redux

sealed class PersistenceAction : Action {
    object SaveState : PersistenceAction()
    object RemoveUnusedBlobs : PersistenceAction()
}
