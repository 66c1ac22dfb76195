/*
 * Receives each action together with a state, for side effects outside the reducers.
 */
package ch.melvelia.smoohscan.redux.sagas

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.state.State

interface Saga {
    fun onAction(action: Action, state: State)
}
