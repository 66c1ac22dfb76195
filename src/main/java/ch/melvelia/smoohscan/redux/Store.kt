/*
 * Holds one application state and runs each dispatched action on a single dedicated thread. On
 * that thread, every registered reducer transforms the state in registration order, then every
 * saga receives the action with the new state, and finally both flows publish the state and the
 * action. Reducers and sagas are added with +=. forceState replaces the state directly and, unless
 * silent, dispatches StoreAction.StateReset so observers are notified through the same path.
 */
package ch.melvelia.smoohscan.redux

import ch.melvelia.smoohscan.redux.sagas.Saga
import ch.melvelia.smoohscan.redux.state.State
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object Store {
    // Actions are processed one after another on a single thread
    private val singleThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    internal var state: State = State()
    // Registered on the caller's thread while earlier dispatches may already run on singleThread
    internal val reducers = CopyOnWriteArrayList<Reducer>()
    internal val sagas = CopyOnWriteArrayList<Saga>()

    val currentState: State
        get() = state

    val stateObservers: MutableStateFlow<State> = MutableStateFlow(state)
    val actionObservers: MutableStateFlow<Action?> = MutableStateFlow(null)

    fun dispatch(action: Action) {
        CoroutineScope(singleThread).launch {
            // The fold feeds each reducer's output into the next reducer, so registration order
            // matters; with no reducers the state stays unchanged.
            state = reducers.fold(state) { acc, reducer -> reducer.reduce(action, acc) }
            sagas.forEach { saga -> saga.onAction(action, state) }
            notifyObservers(state, action)
        }
    }

    internal fun notifyObservers(state: State, action: Action) {
        stateObservers.update { state }
        actionObservers.update { action }
    }

    fun forceState(state: State, silent: Boolean = false) {
        Store.state = state
        if (!silent) {
            // The reset action runs through the reducers and sagas before observers receive the
            // forced state.
            dispatch(action = StoreAction.StateReset)
        }
    }

    operator fun plusAssign(reducer: Reducer) {
        reducers.add(reducer)
    }

    operator fun plusAssign(saga: Saga) {
        sagas.add(saga)
    }
}
