/*
 * Maintains the connected-device list and the paired-device map in State from device actions, each
 * handler building a fresh collection and copying it into a new State; any other action returns
 * the state unchanged.
 */
package ch.melvelia.smoohscan.redux.reducers

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.DeviceAction
import ch.melvelia.smoohscan.redux.Reducer
import ch.melvelia.smoohscan.redux.state.Device
import ch.melvelia.smoohscan.redux.state.State

class DeviceReducer : Reducer {

    override fun reduce(action: Action, state: State): State {
        return when(action) {
            is DeviceAction.RemoveConnectedDevice -> handleRemoveDevice(state, action)
            is DeviceAction.SetConnectedDevices -> handleSetConnectedDevices(state, action)
            is DeviceAction.AddConnectedDevice -> handleAddConnectedDevice(state, action)
            is DeviceAction.PairDevice -> handlePairDevice(state, action)
            else -> state
        }
    }

    private fun handleRemoveDevice(state: State, action: DeviceAction.RemoveConnectedDevice): State {
        // Removes all entries with the given deviceId, and the rest keep their order.
        val devices = state.connectedDevices.filter { it.deviceId != action.deviceId }
        return state.copy(connectedDevices = devices)
    }

    private fun handleSetConnectedDevices(state: State, action: DeviceAction.SetConnectedDevices): State {
        return state.copy(connectedDevices = action.devices)
    }

    private fun handleAddConnectedDevice(state: State, action: DeviceAction.AddConnectedDevice): State {
        // Removing before adding keeps deviceIds unique and moves a re-added device to the end, so
        // [A, B] plus an updated A becomes [B, A].
        val devices = state.connectedDevices.toMutableList().apply {
            removeIf { it.deviceId == action.device.deviceId }
            add(action.device)
        }

        return state.copy(connectedDevices = devices)
    }

    private fun handlePairDevice(state: State, action: DeviceAction.PairDevice): State {
        // The map is keyed by deviceId, so each device holds at most one pairing.
        val devices = state.pairedDevices.toMutableMap()
        val device = Device(action.pairCommand.name, action.pairCommand.deviceId)
        // Clearing any existing pairing first means a rejected request unpairs the device rather
        // than leaving an older entry.
        devices.remove(device.deviceId)
        if (action.pairAccepted) {
            devices[device.deviceId] = device
        }
        return state.copy(pairedDevices = devices)
    }
}
