/*
 * Navigation actions that select a document and push or pop navigation states on a backstack.
 */
package ch.melvelia.smoohscan.redux

import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.redux.state.NavState

sealed class NavAction : Action {
    data class SelectDocument(val document: Document) : NavAction()
    data class PushToBackstack(val navState: NavState) : NavAction()
    object PopFromBackstack : NavAction()
}
