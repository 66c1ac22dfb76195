/*
 * Serves one connected device over a TCP socket. A coroutine reads newline-terminated JSON lines,
 * turns each into a Command and routes it to a handler; handlers dispatch actions to the app and
 * reply through sendCommand. All replies are launched on one single-thread dispatcher. A hello
 * must come first, and other commands are handled only while the hello's device id is a key of
 * pairedDevices. A data upload reads raw bytes from the same input until the announced size has
 * arrived, then stores a thumbnail.
 */
package ch.melvelia.smoohscan.net

import ch.melvelia.smoohscan.data.Command
import ch.melvelia.smoohscan.data.CommandFactory
import ch.melvelia.smoohscan.data.DataUploadCommand
import ch.melvelia.smoohscan.data.DeleteCommand
import ch.melvelia.smoohscan.data.DocumentScanSyncCommand
import ch.melvelia.smoohscan.data.HelloCommand
import ch.melvelia.smoohscan.data.IBANCommand
import ch.melvelia.smoohscan.data.PushCommand
import ch.melvelia.smoohscan.data.RequestSyncedPagesCommand
import ch.melvelia.smoohscan.data.SynchronizeCommand
import ch.melvelia.smoohscan.data.UpdateCommand
import ch.melvelia.smoohscan.iban.IBANToolWrapper
import ch.melvelia.smoohscan.os.NativeBridge
import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.BlobAction
import ch.melvelia.smoohscan.redux.DeviceAction
import ch.melvelia.smoohscan.redux.DocumentAction
import ch.melvelia.smoohscan.redux.PersistenceAction
import ch.melvelia.smoohscan.redux.ScanAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.UIAction
import ch.melvelia.smoohscan.redux.state.Device
import ch.melvelia.smoohscan.redux.state.Page
import ch.melvelia.smoohscan.redux.state.StartStop
import ch.melvelia.smoohscan.ui.helpers.ImageScaler

import io.ktor.network.sockets.Socket
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.readUTF8Line
import io.ktor.utils.io.writeStringUtf8

import java.io.EOFException
import java.io.File
import java.util.concurrent.Executors

import javax.imageio.ImageIO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * TCP-Client
 */

class Client(
    socket: Socket,
    val dispatcher: (Action) -> Unit,
    private var pairedDevices: Map<String, Device>,
    private var startStopSymbols: StartStop = StartStop()
) {
    /**
     * Runs every write from sendCommand on one thread. It is closed when the read loop stops on
     * killClient.
     */
    private val writeContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Assigned inside the launched coroutine, not in the constructor, so it must not be read
     * before that coroutine has started.
     */
    internal lateinit var input: ByteReadChannel
    private lateinit var output: ByteWriteChannel
    private val commandConverter = CommandFactory()
    /**
     * Overwritten by each hello. It is also the id sent with RemoveConnectedDevice when the
     * connection closes.
     */
    private var deviceId = ""
    /**
     * Checked only at the top of each loop pass, so setting it takes effect after the pending
     * readUTF8Line returns.
     */
    var killClient = false

    init {
        acceptSocket(socket)
        NativeBridge.awakeSystemLibs()
    }

    private fun isPaired(): Boolean {
        // Same result as a key lookup, done by scanning all keys.
        return pairedDevices.keys.any { it == deviceId }
    }

    private fun acceptSocket(socket: Socket) {
        // Launch new coroutine in IO dispatcher to support blocking calls
        CoroutineScope(Dispatchers.IO).launch {
            input = socket.openReadChannel()
            output = socket.openWriteChannel(autoFlush = true)

            while (true) {
                if (killClient) {
                    socket.close()
                    writeContext.close()
                    return@launch
                }
                try {
                    // readUTF8Line returns null at end of stream; that case is passed on as "{}".
                    val jsonData = input.readUTF8Line()
                    println("IN Data: $jsonData")
                    val command = commandConverter.convert(jsonData ?: "{}")

                    handleClientCommand(command)
                } catch (e: Exception) {
                    println("Error in client: ${e.localizedMessage}")
                    // Any exception from reading, converting or a handler lands here. The loop
                    // goes on unless the read side is closed.
                    killIfClosed()
                }
            }
        }
    }

    private fun killIfClosed() {
        if (input.isClosedForRead) {
            killClient = true
            // Reports removal under the id from the last hello.
            dispatcher(DeviceAction.RemoveConnectedDevice(deviceId))
        }
    }

    private suspend fun handleClientCommand(command: Command) {
        // The hello is handled before the pairing check, so a hello from a paired device also
        // reaches the when below, which has no branch for it.
        if (command is HelloCommand) {
            handleHello(command)
        }
        if (isPaired()) {
            when (command) {
                is SynchronizeCommand -> handleSynchronize(command)
                is UpdateCommand -> handleUpdate(command)
                is DeleteCommand -> handleDelete(command)
                is PushCommand -> handlePush(command)
                is IBANCommand -> handleIBAN(command)
                is DataUploadCommand -> handleDataUpload(command)
                is DocumentScanSyncCommand -> handleDocumentSync(command)
                is RequestSyncedPagesCommand -> handleSyncedPagesRequest(command)
            }
        }
    }

    private fun handleDocumentSync(command: DocumentScanSyncCommand) {
        // The ack goes out before the documents are dispatched and unused blobs are removed.
        sendCommand(commandConverter.createAckCommandJson())
        dispatcher(DocumentAction.SyncDocuments(command.documents))
        dispatcher(PersistenceAction.RemoveUnusedBlobs)
    }

    private fun handleSyncedPagesRequest(command: RequestSyncedPagesCommand) {
        val pages = mutableListOf<Page>()
        // A page is listed only if its blob file exists, so a page whose upload never finished or
        // was deleted is left out.
        Store.currentState.documents.forEach {document ->
            document.pages.forEach {page ->
                val file = File(NativeBridge.blobsFolder, page.blobUuid.toString())
                if (file.exists()) {
                    pages.add(page)
                }
            }
        }
        sendCommand(commandConverter.createSyncedPagesCommandJson(pages))
    }

    private suspend fun handleDataUpload(command: DataUploadCommand) {
        sendCommand(commandConverter.createAckCommandJson())
        withContext(Dispatchers.IO) {
            // 102400 bytes per read.
            val byteBufferSize = 1024 * 100
            var totalRead = 0

            val file = NativeBridge.getBlobFile(command.dataInfo)
            val outPut = file.outputStream()
            val byteBuffer = ByteArray(byteBufferSize)

            try {
                while (true) {
                    // readAvailable returns how many bytes it put into the buffer, at most
                    // byteBufferSize.
                    val currentRead = input.readAvailable(byteBuffer, 0, byteBufferSize)
                    // -1: the channel closed before the announced size arrived
                    if (currentRead < 0) throw EOFException("Upload ended after $totalRead bytes")
                    // A short read is copied to an array of exactly currentRead bytes, so no stale
                    // buffer bytes reach the file; a full read is written as is.
                    val toWrite = if (currentRead < byteBufferSize) {
                        byteBuffer.slice(0 until currentRead).toByteArray()
                    } else {
                        byteBuffer
                    }
                    outPut.write(toWrite)
                    totalRead += currentRead

                    // With fileByteSize 250000 and reads of 102400, 102400 and 45200, the third
                    // read brings totalRead to 250000 and ends the loop.
                    if (totalRead >= command.dataInfo.fileByteSize) {
                        outPut.flush()
                        outPut.close()
                        break
                    }
                }
            } catch (e: Exception) {
                // A partial file would be reported as a synced page.
                outPut.close()
                file.delete()
                // Rethrown so the read loop's catch runs and checks whether the connection closed.
                throw e
            }
            val image = ImageIO.read(file)
            // The thumbnail is 256 by 256, saved as PNG under the blob's uuid.
            val thumbnail = ImageScaler.scale(image, 256, 256)
            ImageIO.write(thumbnail, "png", NativeBridge.getBlobThumbnail(command.dataInfo.uuid))

            // This second ack confirms storage; the first one answered the request before any
            // bytes were read.
            sendCommand(commandConverter.createAckCommandJson())
            dispatcher(BlobAction.AddBlob(command.dataInfo))
        }
    }

    private fun handleIBAN(command: IBANCommand) {
        // An empty result is treated as a failed conversion and answered with the error command.
        val translation = IBANToolWrapper.calcIBAN(command.account, command.bank)

        if (translation.isNotEmpty()) {
            sendCommand(commandConverter.createIBANCommandJSON(translation))
        } else {
            sendCommand(commandConverter.createIBANErrorCommandJSON())
        }
    }

    /**
     * Start and stop symbols wrap the content, a null symbol counting as empty: start "[", stop
     * null and content "abc" give "[abc".
     */
    private fun handlePush(command: PushCommand) {
        // Without content nothing is typed, as NativeBridge.push ignores null.
        val push = command.content?.let {
            (startStopSymbols.start ?: "") +
                    it +
                    (startStopSymbols.stop ?: "")
        }
        NativeBridge.push(push)
        sendCommand(commandConverter.createAckCommandJson())
    }

    private fun handleDelete(command: DeleteCommand) {
        dispatcher(ScanAction.DeleteScan(command.scanId))
        sendCommand(commandConverter.createAckCommandJson())
    }

    private fun handleUpdate(command: UpdateCommand) {
        dispatcher(ScanAction.UpdateScan(command.scan))
        sendCommand(commandConverter.createAckCommandJson())
    }

    /**
     * Every action other than PairDevice is ignored.
     */
    fun onAction(action: Action) {
        if (action is DeviceAction.PairDevice) {
            handlePairAction(action)
        }
    }

    private fun handleSynchronize(command: SynchronizeCommand) {
        dispatcher(ScanAction.ResetScans(command.scans))
        sendCommand(commandConverter.createAckCommandJson())
    }

    private fun handleHello(command: HelloCommand) {
        deviceId = command.deviceId
        sendCommand(commandConverter.createAckCommandJson())

        // A known device is paired at once. An unknown one is shown to the user, and the answer
        // comes back later through onAction.
        if (pairedDevices[deviceId] != null) {
            pairDevice(command)
        } else {
            dispatcher(UIAction.PairDeviceRequest(command))
        }
    }

    private fun handlePairAction(action: DeviceAction.PairDevice) {
        // The same action reaches the clients of other devices, so the id must match this
        // connection's hello.
        if (action.pairCommand.deviceId == deviceId) {
            if (action.pairAccepted) {
                pairDevice(action.pairCommand)
            } else {
                // A rejected pairing gets a plain ack, not a pair-success reply.
                sendCommand(commandConverter.createAckCommandJson())
            }
        }
    }

    private fun pairDevice(helloCommand: HelloCommand) {
        // Registers the device under the name and id from its hello before confirming the pairing.
        dispatcher(DeviceAction.AddConnectedDevice(Device(helloCommand.name, helloCommand.deviceId)))
        sendCommand(commandConverter.createPairSuccessCommandJson())
    }

    /**
     * Append newline char after command and send to device
     *
     * @param command: String
     */
    internal fun sendCommand(command: String) {
        // The device reads replies line by line, so each command ends in CRLF.
        val lineSeparator = "\r\n"
        // Returns at once without waiting for the write to finish.
        CoroutineScope(writeContext).launch {
            output.writeStringUtf8(command + lineSeparator)
        }
    }

    fun updateCurrentPairedDevices(devices: Map<String, Device>) {
        // The new map applies from the next command's isPaired check.
        pairedDevices = devices
    }

    fun updateStartStopSymbol(startStopSymbols: StartStop) {
        // Used by every push that arrives after this call.
        this.startStopSymbols = startStopSymbols
    }
}
