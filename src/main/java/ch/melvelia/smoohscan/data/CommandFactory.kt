package ch.melvelia.smoohscan.data

import ch.melvelia.smoohscan.redux.state.Page
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Reads a phone's JSON line into its command by the "type" key, and writes the replies.
 */
class CommandFactory {
    // Keys a command does not declare are skipped; defaults such as type are written out.
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * A line without type throws; an unknown type is returned as the CommandType itself.
     */
    fun convert(jsonData: String): Command {
        val commandType = json.decodeFromString<CommandType>(jsonData)
        return when (commandType.type) {
            "hello" -> json.decodeFromString<HelloCommand>(jsonData)
            "synchronize" -> json.decodeFromString<SynchronizeCommand>(jsonData)
            "update" -> json.decodeFromString<UpdateCommand>(jsonData)
            "delete" -> json.decodeFromString<DeleteCommand>(jsonData)
            "push" -> json.decodeFromString<PushCommand>(jsonData)
            "iban" -> json.decodeFromString<IBANCommand>(jsonData)
            "data" -> json.decodeFromString<DataUploadCommand>(jsonData)
            "synchronizeDocuments" -> json.decodeFromString<DocumentScanSyncCommand>(jsonData)
            "requestSyncedPages" -> json.decodeFromString<RequestSyncedPagesCommand>(jsonData)
            else -> commandType
        }
    }

    fun createAckCommandJson(): String = json.encodeToString(CommandType("ack"))

    fun createPairSuccessCommandJson(): String = json.encodeToString(PairSuccessCommand())

    fun createIBANCommandJSON(iban: String): String = json.encodeToString(IBANCalculatedCommand(iban = iban))

    fun createIBANErrorCommandJSON(): String = json.encodeToString(IBANErrorCommand())

    fun createSyncedPagesCommandJson(pages: List<Page>): String =
        json.encodeToString(SyncedPagesCommand(pages = pages))
}
