/*
 * Talks to the running program the way phones do. Phone opens a loopback socket to port 5401 and
 * exchanges newline-terminated JSON lines and raw upload bytes. startProgram boots the store once
 * from a prepared state.json and adds a saga that records every pair request in Phone.requests.
 * pair() waits for that record before dispatching the answer. Each test checks the socket replies,
 * the resulting Store state, blob files or xdotool.log.
 */
import ch.melvelia.smoohscan.data.HelloCommand
import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.DeviceAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.SystemAction
import ch.melvelia.smoohscan.redux.UIAction
import ch.melvelia.smoohscan.redux.sagas.Saga
import ch.melvelia.smoohscan.redux.state.State
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import javax.jmdns.JmDNS
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/**
 * Polls every 20 ms for up to 15 s and throws IllegalStateException once the deadline passes. The
 * other test files use it too.
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}

/** Plays the phone's side of a connection to the program's server on loopback. */
class Phone(private val deviceId: String) : Closeable {
    /**
     * Connects on construction. Reads time out after 10 s, so a missing reply fails the test
     * instead of hanging it.
     */
    private val socket = Socket("127.0.0.1", 5401).apply { soTimeout = 10_000 }
    private val reader = socket.getInputStream().bufferedReader()

    fun send(line: String) = send("$line\n".toByteArray())
    fun send(bytes: ByteArray) = socket.getOutputStream().run { write(bytes); flush() }
    /**
     * Blocks until a full line arrives or the timeout passes. Replies are compared as exact JSON
     * text.
     */
    fun receive(): String = reader.readLine()
    fun hello() = send("""{"type":"hello","deviceid":"$deviceId","name":"Phone $deviceId","data_hash":"hash"}""")

    /**
     * Returns true only if nothing arrives within one second. The shorter timeout stays for the
     * rest of this connection, and a closed stream counts as not silent.
     */
    fun staysSilent(): Boolean {
        socket.soTimeout = 1_000
        return try { reader.readLine(); false } catch (e: SocketTimeoutException) { true }
    }

    /** Says hello and answers the pair dialog with "Ja" (or "Abbrechen"). */
    fun pair(accepted: Boolean = true): Phone {
        hello()
        assertEquals("""{"type":"ack"}""", receive())
        // The answer is dispatched only after the request was recorded, so it cannot arrive before
        // the program asks.
        waitFor { requests.any { it.pairCommand.deviceId == deviceId } }
        Store.dispatch(DeviceAction.PairDevice(HelloCommand(deviceId, "Phone $deviceId", "hash"), accepted))
        return this
    }

    /**
     * The header announces the byte count. The first ack invites the raw bytes, and the second
     * acknowledges them.
     */
    fun upload(uuid: UUID, bytes: ByteArray) {
        send("""{"type":"data","dataInfo":{"uuid":"$uuid","filename":"a.jpg","mimeType":"image/jpeg","fileByteSize":${bytes.size}}}""")
        assertEquals("""{"type":"ack"}""", receive())
        send(bytes)
        assertEquals("""{"type":"ack"}""", receive())
    }

    override fun close() = socket.close()

    companion object {
        // This list is shared by every Phone and every test, so lookups filter by deviceId.
        val requests = CopyOnWriteArrayList<UIAction.PairDeviceRequest>()
    }
}

/**
 * Encodes a blank 40 by 30 RGB image as JPEG, small enough for quick uploads.
 */
fun jpegBytes(): ByteArray = ByteArrayOutputStream().also {
    ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it)
}.toByteArray()

class PhoneProtocolTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun startProgram() {
            // Removes files from earlier runs, so the blob and typing checks see only this run's
            // output.
            File("blobs").deleteRecursively()
            File("xdotool.log").delete()
            // what an earlier run saved: one paired phone
            File("state.json").writeText("""{"pairedDevices":{"known":{"name":"Known","deviceId":"known"}}}""")
            // After initStore the class waits until the server reports running, before any phone
            // connects.
            initStore()
            Store += object : Saga {
                override fun onAction(action: Action, state: State) {
                    if (action is UIAction.PairDeviceRequest) Phone.requests += action
                }
            }
            waitFor { Store.currentState.systemState.isServerRunning }
        }
    }

    @Test
    fun `an unknown phone is paired by Ja, refused by Abbrechen, and a known one at once`() {
        // A new phone gets an ack for hello, then, after Ja, the paired reply with synchron NO.
        Phone("new").pair().use {
            assertEquals("""{"type":"paired","synchron":"NO"}""", it.receive())
            waitFor { "new" in Store.currentState.pairedDevices }
        }
        // After Abbrechen the phone receives only an ack and is not stored.
        Phone("refused").pair(accepted = false).use {
            assertEquals("""{"type":"ack"}""", it.receive())
            assertFalse("refused" in Store.currentState.pairedDevices)
        }
        // A phone from the prepared state.json gets ack and paired without any request reaching
        // the dialog.
        Phone("known").use {
            it.hello()
            assertEquals("""{"type":"ack"}""", it.receive())
            assertEquals("""{"type":"paired","synchron":"NO"}""", it.receive())
        }
        assertTrue(Phone.requests.none { it.pairCommand.deviceId == "known" })
    }

    @Test
    fun `commands of an unpaired phone are ignored`() {
        Phone("stranger").use {
            it.hello()
            assertEquals("""{"type":"ack"}""", it.receive())
            it.send("""{"type":"synchronize","data_hash":"x","scans":[{"scanid":99,"timestamp":1}]}""")
            assertTrue(it.staysSilent())
            assertTrue(Store.currentState.scans.none { scan -> scan.scanId == 99 })
        }
    }

    @Test
    fun `scans are synchronized, updated and deleted`() {
        Phone("scanner").pair().use {
            // Reads and discards the paired line that follows pairing, as the tests below also do.
            it.receive()
            it.send("""{"type":"synchronize","data_hash":"x","scans":[{"scanid":1,"timestamp":1},{"scanid":2,"timestamp":2}]}""")
            assertEquals("""{"type":"ack"}""", it.receive())
            it.send("""{"type":"update","scan":{"scanid":3,"timestamp":3,"amount":"5.00"}}""")
            assertEquals("""{"type":"ack"}""", it.receive())
            it.send("""{"type":"delete","scanid":1}""")
            assertEquals("""{"type":"ack"}""", it.receive())
            // Example: synchronize brings 1 and 2, update adds 3 and delete removes 1, leaving [2,
            // 3] in that order.
            waitFor { Store.currentState.scans.map { scan -> scan.scanId } == listOf(2, 3) }
        }
    }

    @Test
    fun `push types the content between prefix and suffix`() {
        // With prefix < and suffix >, the content 0100003949753> is typed as <0100003949753>>. The
        // last line of xdotool.log records it after type.
        Store.dispatch(SystemAction.ChangeStartStopSymbol("<", ">"))
        waitFor { Store.currentState.startStopSymbols.stop == ">" }
        Phone("pusher").pair().use {
            it.receive()
            it.send("""{"type":"push","content":"0100003949753>"}""")
            assertEquals("""{"type":"ack"}""", it.receive())
            assertEquals("type <0100003949753>>", File("xdotool.log").readLines().last())
        }
    }

    @Test
    fun `iban is answered, or the error when it can't be converted`() {
        Phone("banker").pair().use {
            it.receive()
            it.send("""{"type":"iban","konto":"0116-23852957","bank":"762"}""")
            assertEquals("""{"type":"iban","iban":"CH9300762011623852957"}""", it.receive())
            // A bank code containing a letter, or a missing konto, gets the error reply instead of
            // an iban.
            it.send("""{"type":"iban","konto":"0116-23852957","bank":"12x"}""")
            assertEquals("""{"type":"iban","error":"IBAN-Translation-Error"}""", it.receive())
            it.send("""{"type":"iban","bank":"762"}""")
            assertEquals("""{"type":"iban","error":"IBAN-Translation-Error"}""", it.receive())
        }
    }

    @Test
    fun `a line that is not JSON is logged and the connection goes on`() {
        Phone("noisy").pair().use {
            it.receive()
            // The bad line must get no reply, because the next line read has to be the answer to
            // the iban command.
            it.send("not json")
            it.send("""{"type":"iban","konto":"1","bank":"1"}""")
            assertTrue(it.receive().contains("\"iban\":\"CH"))
        }
    }

    @Test
    fun `an uploaded image is stored with its thumbnail`() {
        val uuid = UUID.randomUUID()
        val bytes = jpegBytes()
        Phone("uploader").pair().use {
            it.receive()
            it.upload(uuid, bytes)
        }
        // The stored file holds the uploaded bytes unchanged, and its thumbnail is 256 pixels wide
        // although the image is only 40.
        assertTrue(bytes.contentEquals(File("blobs/$uuid").readBytes()))
        assertEquals(256, ImageIO.read(File("blobs/${uuid}_thumb")).width)
        // The blob reaches the store asynchronously, so the test waits for it instead of asserting
        // at once.
        waitFor { Store.currentState.blobs.any { it.uuid == uuid } }
    }

    @Test
    fun `a document sync removes unused blobs and synced pages are those on disk`() {
        val (used, unused) = UUID.randomUUID() to UUID.randomUUID()
        Phone("documents").pair().use {
            it.receive()
            it.upload(used, jpegBytes())
            it.upload(unused, jpegBytes())
            // The test waits for the later upload to reach the store, so the sync below sees the
            // unused blob.
            waitFor { Store.currentState.blobs.any { blob -> blob.uuid == unused } }
            // The document references only the used blob, so the sync must drop the other from the
            // store and from disk.
            it.send("""{"type":"synchronizeDocuments","documents":[{"id":1,"name":"Brief","timestamp":5,"pages":[{"blobUuid":"$used","id":7}]}]}""")
            assertEquals("""{"type":"ack"}""", it.receive())
            waitFor { Store.currentState.blobs.map { blob -> blob.uuid } == listOf(used) }
            assertFalse(File("blobs/$unused").exists())
            it.send("""{"type":"requestSyncedPages"}""")
            // Only pages whose blob is on disk are reported, each with its id.
            assertEquals("""{"type":"syncedPages","pages":[{"blobUuid":"$used","id":7}]}""", it.receive())
        }
    }

    @Test
    fun `a phone that hangs up leaves the connected devices, also in the middle of an upload`() {
        val uuid = UUID.randomUUID()
        // Runs once with a plain hang-up and once with an upload cut off after 10 of 1000
        // announced bytes, which must leave no blob file.
        for ((deviceId, uploading) in listOf("leaver" to false, "dropout" to true)) {
            Phone(deviceId).pair().use {
                it.receive()
                waitFor { Store.currentState.connectedDevices.any { device -> device.deviceId == deviceId } }
                if (uploading) {
                    it.send("""{"type":"data","dataInfo":{"uuid":"$uuid","filename":"a.jpg","mimeType":"image/jpeg","fileByteSize":1000}}""")
                    assertEquals("""{"type":"ack"}""", it.receive())
                    it.send(ByteArray(10))
                }
            }
            waitFor { Store.currentState.connectedDevices.none { it.deviceId == deviceId } }
        }
        assertFalse(File("blobs/$uuid").exists())
    }

    @Test
    fun `the server is announced over mDNS with its port`() {
        waitFor { Store.currentState.systemState.ip.isNotEmpty() }
        // Browses from the first reported address with a 10 s listing timeout, and closes the
        // browser even when the check fails.
        val browser = JmDNS.create(InetAddress.getByName(Store.currentState.systemState.ip.first()))
        try {
            val services = browser.list("_smoohsmartscan._tcp.local.", 10_000)
            assertTrue(services.any { it.port == 5401 })
        } finally {
            browser.close()
        }
    }
}
