/*
 * Runs the TCP server that devices connect to and relays store actions to them. Construction
 * clears the device list, marks DNS and server as down, then starts the server on an IO coroutine.
 * Once the socket is bound, it announces the port, marks both flags as up, publishes the ip and
 * port, and wraps each accepted socket in a Client. onAction keeps the latest state and forwards
 * each action, with the current paired devices and start/stop symbols, to every client, and closes
 * everything on Shutdown.
 */
package ch.melvelia.smoohscan.redux.sagas

import ch.melvelia.smoohscan.net.Client
import ch.melvelia.smoohscan.net.DNSAnnouncer
import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.DeviceAction
import ch.melvelia.smoohscan.redux.SystemAction
import ch.melvelia.smoohscan.redux.state.State
import io.ktor.network.selector.ActorSelectorManager
import io.ktor.network.sockets.ServerSocket
import io.ktor.network.sockets.aSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class NetworkSaga(
    private val dispatcher: (Action) -> Unit,
    private var currentState: State
) : Saga {
    // accept adds clients while onAction walks them on another IO coroutine
    private val clients = CopyOnWriteArrayList<Client>()
    private val dnsAnnouncer = DNSAnnouncer()
    private lateinit var server: ServerSocket
    private var killServer: Boolean = false

    init {
        dispatcher(DeviceAction.SetConnectedDevices(devices = emptyList()))
        dispatchSystemState(dnsRunning = false, serverRunning = false)
        CoroutineScope(Dispatchers.IO).launch {
            startSocketServer()
        }
    }

    private suspend fun startSocketServer() {
        val port = createServerSocket()
        // No attempt bound: the server stays down, and both flags stay false.
        if (port == 0) return
        println("Started ${server.localAddress}")
        dnsAnnouncer.start(port)
        dispatchSystemState(dnsRunning = true, serverRunning = true)
        dispatcher(SystemAction.ChangeServerInfo(ip = dnsAnnouncer.ip, port = dnsAnnouncer.port))

        while (true) {
            if (killServer) {
                closeServer()
                break
            }
            // accept suspends until a client connects, so killServer is checked only between
            // connections; once Shutdown has closed the server, accept throws and the loop ends.
            val socket = try { server.accept() } catch (ex: ClosedChannelException) { break }
            // Each client starts from the state seen at accept time; later changes reach it
            // through the update calls in onAction.
            val client = Client(socket, dispatcher, currentState.pairedDevices, currentState.startStopSymbols)
            clients += client
        }
    }

    /**
     * With the default retry of 3, repeat runs twice. The first attempt uses the port stored in
     * the state, and the second uses one random port in 5000..5999. The first successful bind is
     * stored in server and its port is returned; 0 means neither attempt bound.
     */
    private fun createServerSocket(retry: Int = 3): Int {
        var tryPort = currentState.systemState.port

        repeat(retry - 1) {
            try {
                server = aSocket(ActorSelectorManager(Dispatchers.IO)).tcp().bind(port = tryPort)
                return tryPort
            } catch (ex: Exception) {
                tryPort = Random.nextInt(5000, 6000)
                println("Could not start server")
            }
        }

        return 0
    }

    /**
     * Stops the announcer and flags the clients before closing the socket, and closing makes a
     * pending accept throw. Reporting both flags as false lets SystemSaga proceed.
     */
    private fun closeServer() {
        dnsAnnouncer.stop()
        killAllClients()
        try {
            server.close()
        } catch (ex: Exception) {
            println("server was killed")
        }
        dispatchSystemState(dnsRunning = false, serverRunning = false)
    }

    private fun killAllClients() {
        clients.forEach { it.killClient = true }
    }


    override fun onAction(action: Action, state: State) {
        currentState = state
        // Clients get the action after onAction returns, but currentState is already set, so the
        // next accepted client gets the new state.
        CoroutineScope(Dispatchers.IO).launch {
            clients.forEach {
                it.onAction(action)
                it.updateCurrentPairedDevices(state.pairedDevices)
                it.updateStartStopSymbol(state.startStopSymbols)
            }
            if (action is SystemAction.Shutdown) closeServer()
        }
    }

    private fun dispatchSystemState(dnsRunning: Boolean, serverRunning: Boolean) {
        dispatcher(SystemAction.ChangeServerState(dnsRunning, serverRunning))
    }
}
