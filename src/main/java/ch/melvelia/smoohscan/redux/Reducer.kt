/*
 * Defines the step that turns an action and the current state into the next state.
 */
package ch.melvelia.smoohscan.redux

import ch.melvelia.smoohscan.redux.state.State

interface Reducer {
    fun reduce(action: Action, state: State): State
}
