/*
 * Drives navigation state: selecting a document sets selectedDocument, and the backstack list acts
 * as a stack whose last element is the top, pushed and popped through fresh copies; other actions
 * pass through.
 */
package ch.melvelia.smoohscan.redux.reducers

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.NavAction
import ch.melvelia.smoohscan.redux.Reducer
import ch.melvelia.smoohscan.redux.state.State

class NavReducer : Reducer {

    override fun reduce(action: Action, state: State): State {
        return when(action) {
            is NavAction.SelectDocument -> selectDocument(action, state)
            is NavAction.PushToBackstack -> pushToBackstack(action, state)
            is NavAction.PopFromBackstack -> popFromBackstack(state)
            else -> { state }
        }
    }

    private fun selectDocument(action: NavAction.SelectDocument, state: State): State {
        return state.copy(selectedDocument = action.document)
    }

    private fun pushToBackstack(action: NavAction.PushToBackstack, state: State): State {
        val backstack = state.backstack.toMutableList().also {
            // Appends, so the newest nav state is last.
            it.add(action.navState)
        }
        return state.copy(backstack = backstack)
    }

    private fun popFromBackstack(state: State): State {
        val backstack = state.backstack.toMutableList().also {
            // The backstack must be non-empty here, since removeLast throws NoSuchElementException
            // on an empty list.
            it.removeLast()
        }
        return state.copy(backstack = backstack)
    }
}
