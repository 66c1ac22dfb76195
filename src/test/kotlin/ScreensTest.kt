/*
 * Runs the Compose screens against the shared Store: navigation from the main view, the pair
 * dialog, the scan filter, saving a document as PDF or JPG, and unpairing in the settings.
 * registerStore adds the reducers and SaveDocumentSaga once. It also adds a saga that records
 * every PairDevice and blocks on the latch answered. Most tests seed the store with forceState and
 * render from Store.stateObservers, so dispatched actions reach the UI.
 */
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runComposeUiTest
import ch.melvelia.smoohscan.data.HelloCommand
import ch.melvelia.smoohscan.os.NativeBridge
import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.DeviceAction
import ch.melvelia.smoohscan.redux.DocumentAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.UIAction
import ch.melvelia.smoohscan.redux.reducers.DeviceReducer
import ch.melvelia.smoohscan.redux.reducers.DocumentReducer
import ch.melvelia.smoohscan.redux.reducers.NavReducer
import ch.melvelia.smoohscan.redux.sagas.Saga
import ch.melvelia.smoohscan.redux.sagas.SaveDocumentSaga
import ch.melvelia.smoohscan.redux.state.Device
import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.redux.state.Page
import ch.melvelia.smoohscan.redux.state.Scan
import ch.melvelia.smoohscan.redux.state.State
import ch.melvelia.smoohscan.ui.composables.MainView
import ch.melvelia.smoohscan.ui.composables.screens.Document
import ch.melvelia.smoohscan.ui.composables.screens.Settings
import ch.melvelia.smoohscan.ui.helpers.DateFormatter
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlin.test.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class ScreensTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun registerStore() {
            Store += DeviceReducer()
            Store += DocumentReducer()
            Store += NavReducer()
            Store += SaveDocumentSaga()
            // Once the latch has been counted down, later PairDevice actions are still recorded
            // but pass at once.
            Store += object : Saga {
                override fun onAction(action: Action, state: State) {
                    if (action is DeviceAction.PairDevice) {
                        answers += action
                        answered.await()
                    }
                }
            }
        }

        // The pair dialog's answers; the store waits at the first until it is counted down.
        val answers = CopyOnWriteArrayList<Action>()
        val answered = CountDownLatch(1)
    }

    @Test
    fun `home leads to the scans, back returns, the gear opens the settings`() = runComposeUiTest {
        // One scan of 12.50 CHF, which the scan list shows as amount followed by currency.
        Store.forceState(State(scans = listOf(Scan(scanId = 1, timestamp = 1_700_000_000, amount = "12.50", currency = "CHF"))))
        setContent {
            val state by Store.stateObservers.collectAsState()
            MainView(state)
        }
        // the IBAN data has expired, so the update dialog shows first
        onAllNodes(isRoot()).onFirst().performMouseInput { click(Offset(1f, 1f)) }
        // The update dialog must be gone after the click, before navigation starts.
        onNodeWithText("Update").assertDoesNotExist()
        onNodeWithText("Einzahlungsscheine").performClick()
        // Navigation goes through the store, so each step waits until the last backstack entry
        // carries the expected screen name.
        waitUntil(timeoutMillis = 5_000) { Store.currentState.backstack.last().name == "Einzahlungsscheine" }
        onNodeWithText("12.50 CHF").assertExists()
        onNodeWithContentDescription("Zurück").performClick()
        waitUntil(timeoutMillis = 5_000) { Store.currentState.backstack.last().name == "Home" }
        onNodeWithContentDescription("Einstellungen").performClick()
        waitUntil(timeoutMillis = 5_000) { Store.currentState.backstack.last().name == "Einstellungen" }
        onNodeWithText("Verbindungsinformationen").assertExists()
    }

    @Test
    fun `a pair request opens the dialog, and "Ja" answers it once and closes it`() = runComposeUiTest {
        setContent {
            val state by Store.stateObservers.collectAsState()
            MainView(state)
        }
        // The same corner click as in the first test clears the update dialog first.
        onAllNodes(isRoot()).onFirst().performMouseInput { click(Offset(1f, 1f)) }
        val hello = HelloCommand("p2", "Pixel", "hash")
        try {
            Store.dispatch(UIAction.PairDeviceRequest(hello))
            waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Verbindung").fetchSemanticsNodes().isNotEmpty() }
            // Clicking Ja dispatches PairDevice(hello, true), which the recording saga stores and
            // then holds.
            onNodeWithText("Ja").performClick()
            // the store holds the answer, so the window still sees the request
            waitUntil(timeoutMillis = 5_000) { answers.isNotEmpty() }
            waitForIdle()
            // The dialog closes although the store is still held, and exactly one PairDevice was
            // recorded.
            onNodeWithText("Verbindung").assertDoesNotExist()
            assertEquals(listOf<Action>(DeviceAction.PairDevice(hello, true)), answers)
            // Exactly one subscription to Store.actionObservers is expected at this point.
            assertEquals(1, Store.actionObservers.subscriptionCount.value)
        } finally {
            // Releases the held store even when an assertion fails, so later tests are not
            // blocked.
            answered.countDown()
        }
    }

    @Test
    fun `the scan filter finds a scan by the date its row shows`() = runComposeUiTest {
        val scans = listOf(
            Scan(scanId = 1, timestamp = 1_700_000_000, amount = "12.50", currency = "CHF"),
            Scan(scanId = 2, timestamp = 1_710_000_000, amount = "99.00", currency = "EUR"),
        )
        // The Scan screen gets the list directly, without going through the store.
        setContent { ch.melvelia.smoohscan.ui.composables.screens.Scan(scans) }
        // The formatter gets the scan's timestamp times 1000. The first 10 characters of its text
        // are typed, and they match only the first scan's row.
        onNodeWithText("Filter").performTextInput(DateFormatter.timestampToLocal(1_700_000_000_000).take(10))
        onNodeWithText("12.50 CHF").assertExists()
        onNodeWithText("99.00 EUR").assertDoesNotExist()
    }

    @Test
    fun `a document is saved as PDF and as JPG pages, overwriting only when asked`() = runComposeUiTest {
        // Two pages, each with a real JPEG file and thumbnail in the blob folder.
        val pages = listOf(Page(UUID.randomUUID(), 1), Page(UUID.randomUUID(), 2))
        for (page in pages) {
            NativeBridge.getBlobFile(page.blobUuid).writeBytes(jpegBytes())
            NativeBridge.getBlobThumbnail(page.blobUuid).writeBytes(jpegBytes())
        }
        // Output goes to a fresh temporary folder, so no earlier file brings up the overwrite
        // dialog.
        val folder = Files.createTempDirectory("saved").toFile()
        // The name Brief: Mai becomes Brief Mai in the file and folder names below.
        Store.forceState(State(selectedDocument = Document(1, pages, 5, "Brief: Mai")))
        setContent {
            val state by Store.stateObservers.collectAsState()
            Document(state.selectedDocument, state.saveDocumentAs, state.saveDocumentsFolder)
        }
        // what the PDF button records once the folder chooser returns a folder
        Store.dispatch(DocumentAction.ChangeSaveDocumentsFolder(folder.path))
        // In this test, switching the format to PDF is what starts the save into the chosen
        // folder.
        Store.dispatch(DocumentAction.ChangeSaveDocumentAs("PDF"))
        val pdf = File(folder, "Brief Mai.pdf")
        // The PDF counts as finished once it ends with %%EOF and a newline. It then holds one page
        // object per page, 2 here.
        waitUntil(timeoutMillis = 10_000) { pdf.exists() && String(pdf.readBytes(), Charsets.ISO_8859_1).endsWith("%%EOF\n") }
        assertEquals(2, Regex("/Type /Page\n").findAll(String(pdf.readBytes(), Charsets.ISO_8859_1)).count())

        Store.dispatch(DocumentAction.ChangeSaveDocumentAs("JPG"))
        val jpgFolder = File(folder, "Brief Mai")
        // JPG saves one file per page into a folder named after the document, numbered with three
        // digits from seite_000.
        waitUntil(timeoutMillis = 10_000) { jpgFolder.list()?.sorted() == listOf("seite_000.jpg", "seite_001.jpg") }

        // The existing PDF is replaced with known content, so an unwanted overwrite would show.
        pdf.writeText("old")
        Store.dispatch(DocumentAction.ChangeSaveDocumentAs("PDF"))
        // The test waits for the state to switch from JPG back to PDF before it looks for the
        // dialog.
        waitUntil(timeoutMillis = 5_000) { Store.currentState.saveDocumentAs == "PDF" }
        onNodeWithText("Dokument existiert").assertExists()
        // Until Überschreiben is clicked the file keeps its old content; afterwards a complete PDF
        // replaces it.
        assertEquals("old", pdf.readText())
        onNodeWithText("Überschreiben").performClick()
        waitUntil(timeoutMillis = 10_000) { String(pdf.readBytes(), Charsets.ISO_8859_1).endsWith("%%EOF\n") }
    }

    @Test
    fun `the delete button unpairs a device in the settings`() = runComposeUiTest {
        Store.forceState(State(pairedDevices = mapOf("p1" to Device("Pixel", "p1"))))
        setContent {
            val state by Store.stateObservers.collectAsState()
            Settings(state)
        }
        // The trash button is found by its description. The unpair it dispatches empties
        // pairedDevices, and the row disappears.
        onNodeWithContentDescription("Gerät löschen").performClick()
        waitUntil(timeoutMillis = 5_000) { Store.currentState.pairedDevices.isEmpty() }
        onNodeWithText("Pixel").assertDoesNotExist()
    }
}
