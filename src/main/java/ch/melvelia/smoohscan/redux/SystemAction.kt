/*
 * Defines system-level actions: a shutdown signal, plus snapshots of the DNS and server running
 * flags, persistence status, server addresses and port, and start/stop symbols.
 */
package ch.melvelia.smoohscan.redux

sealed class SystemAction : Action {
    object Shutdown : SystemAction()
    data class ChangeServerState(val dnsRunning: Boolean, val serverRunning: Boolean): SystemAction()
    data class ChangePersistence(val dataSaved: Boolean) : SystemAction()
    data class ChangeServerInfo(val ip: List<String>, val port: Int) : SystemAction()
    data class ChangeStartStopSymbol(val start: String?, val stop: String?): SystemAction()
}
