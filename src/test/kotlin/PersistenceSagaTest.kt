/*
 * Tests PersistenceSaga against real files in the working directory: saving and reloading
 * state.json, and deleting unused blob files. It also checks saving before shutdown with the saga
 * inside Store, next to SystemReducer and NetworkSaga. A last case starts NetworkSaga while ports
 * 5000 to 5999 are held. The dispatcher is dispatched::add, so assertions compare the exact
 * actions sent.
 */
import ch.melvelia.smoohscan.os.NativeBridge
import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.BlobAction
import ch.melvelia.smoohscan.redux.DeviceAction
import ch.melvelia.smoohscan.redux.PersistenceAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.SystemAction
import ch.melvelia.smoohscan.redux.reducers.SystemReducer
import ch.melvelia.smoohscan.redux.sagas.NetworkSaga
import ch.melvelia.smoohscan.redux.sagas.PersistenceSaga
import ch.melvelia.smoohscan.redux.state.Blob
import ch.melvelia.smoohscan.redux.state.Device
import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.redux.state.Page
import ch.melvelia.smoohscan.redux.state.Scan
import ch.melvelia.smoohscan.redux.state.StartStop
import ch.melvelia.smoohscan.redux.state.State
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class PersistenceSagaTest {
    private val dispatched = mutableListOf<Action>()
    private val used = Blob(UUID.randomUUID(), "a.jpg", "image/jpeg", 3)
    private val unused = Blob(UUID.randomUUID(), "b.jpg", "image/jpeg", 3)
    /**
     * Only the used blob is referenced by a page, so RemoveUnusedBlobs must delete unused and keep
     * used.
     */
    private val state = State(
        pairedDevices = mapOf("p1" to Device("Pixel", "p1")),
        scans = listOf(Scan(scanId = 4, timestamp = 9, amount = "1.00")),
        startStopSymbols = StartStop("<", ">"),
        blobs = listOf(used, unused),
        documents = listOf(Document(1, listOf(Page(used.uuid, 1)), 5, "Brief")),
    )

    @BeforeEach
    fun removeSavedState() {
        // The tests rely on this relative path naming the file the saga saves to and loads from.
        File("state.json").delete()
    }

    @Test
    fun `a saved state loads again, and a missing or broken file gives the initial state`() {
        assertEquals(State(), PersistenceSaga(dispatched::add).loadState())
        PersistenceSaga(dispatched::add).onAction(PersistenceAction.SaveState, state)
        assertEquals(listOf<Action>(SystemAction.ChangePersistence(true)), dispatched)
        assertEquals(state, PersistenceSaga(dispatched::add).loadState())
        // An unclosed JSON array makes decoding throw, and loadState turns that into State().
        File("state.json").writeText("{\"scans\": [")
        assertEquals(State(), PersistenceSaga(dispatched::add).loadState())
    }

    @Test
    fun `only blobs that no document uses are removed`() {
        for (blob in state.blobs) {
            NativeBridge.getBlobFile(blob).writeText("jpg")
            NativeBridge.getBlobThumbnail(blob.uuid).writeText("png")
        }
        PersistenceSaga(dispatched::add).onAction(PersistenceAction.RemoveUnusedBlobs, state)
        assertEquals(listOf<Action>(BlobAction.RemoveBlob(unused.uuid)), dispatched)
        assertFalse(NativeBridge.getBlobFile(unused).exists())
        // A blob's thumbnail lives in blobsFolder, named as the uuid with _thumb appended.
        assertFalse(File(NativeBridge.blobsFolder, "${unused.uuid}_thumb").exists())
        assertTrue(NativeBridge.getBlobFile(used).exists())
    }

    @Test
    fun `closing saves the state and takes DNS and server down`() {
        Store += SystemReducer()
        Store += NetworkSaga(Store::dispatch, State())
        Store += PersistenceSaga(Store::dispatch)
        // waitFor, defined in PhoneProtocolTest.kt, polls the live store until the server is up
        // before anything is saved.
        waitFor { Store.currentState.systemState.isServerRunning }
        Store.dispatch(PersistenceAction.SaveState)
        // The state is saved while the server runs. Shutdown must then clear the DNS and server
        // flags while the persisted flag stays set.
        Store.dispatch(SystemAction.Shutdown)
        waitFor {
            with(Store.currentState.systemState) { isStatePersisted && !isDNSRegistered && !isServerRunning }
        }
        // The file was written before Shutdown, so it still holds isServerRunning true.
        assertTrue(PersistenceSaga(dispatched::add).loadState().systemState.isServerRunning)
        assertFailsWith<IOException> { Socket("127.0.0.1", 5401) }
    }

    @Test
    fun `with every port taken the server stays down, and no error escapes`() {
        val escaped = CopyOnWriteArrayList<Throwable>()
        // Errors thrown on other threads are collected rather than printed, so the test can
        // require that there are none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> escaped += e }
        // The range includes the server's port 5401.
        val taken = (5000..5999).map { ServerSocket(it) }
        try {
            NetworkSaga(dispatched::add, State())
            Thread.sleep(2_000)
        } finally {
            taken.forEach { it.close() }
        }
        assertEquals(emptyList<Throwable>(), escaped)
        // Expected: the connected devices are cleared and the server is reported down, and nothing
        // else is dispatched.
        assertEquals(listOf(DeviceAction.SetConnectedDevices(emptyList()), SystemAction.ChangeServerState(false, false)), dispatched)
    }
}
