/*
 * Joins connected device names with ", " into a display string, e.g. "A, B".
 */
package ch.melvelia.smoohscan.redux.state

fun State.getConnectionStatus(): String {
    val devices =
        this.connectedDevices.joinToString { device: Device -> device.name }
    // An empty list joins to "", which triggers this fallback text.
    return devices.ifEmpty { "Keine Geräte verbunden" }
}
