/*
 * Device actions that replace the list of connected devices, add one, or remove one by id, plus a
 * pair action carrying a HelloCommand and whether pairing was accepted.
 */
package ch.melvelia.smoohscan.redux

import ch.melvelia.smoohscan.data.HelloCommand
import ch.melvelia.smoohscan.redux.state.Device

sealed class DeviceAction : Action {
    data class SetConnectedDevices(val devices: List<Device>) : DeviceAction()
    data class AddConnectedDevice(val device: Device) : DeviceAction()
    data class RemoveConnectedDevice(val deviceId: String) : DeviceAction()
    data class PairDevice(val pairCommand: HelloCommand, val pairAccepted: Boolean) : DeviceAction()
}
