/*
 * Sends text to the focused application as simulated keystrokes and manages a per-OS storage
 * folder that holds blob files. On first use, the init block writes the Windows push script when
 * running on Windows, then sets blobsFolder and creates that folder. push chooses a route by OS
 * name: osascript with System Events on macOS, the written VBScript run by wscript on Windows, and
 * xdotool on any other OS. Every route ends in execute, which runs the command and waits for it to
 * finish.
 */
package ch.melvelia.smoohscan.os

import ch.melvelia.smoohscan.redux.state.Blob
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID

object NativeBridge {

    enum class OSType {
        WIN, MAC, OTHER
    }

    private val windowsSaveFolder = System.getenv("APPDATA") + "/smoohscan/"
    private val macSaveFolder = System.getProperty("user.home") + "/Library/smoohscan/"
    private val pushScriptWindows = "direct_push.vbs"

    val blobsFolder: String

    /**
     * The script must exist under the storage folder before pushWin runs it, and blobsFolder must
     * be set before createBlobsFolder reads it.
     */
    init {
        createPushScripts()
        blobsFolder = getStorageFolder() + "/blobs/"
        createBlobsFolder()
    }

    fun push(value: String?) {
        if (value == null) {
            return
        }
        when (getOSType()) {
            OSType.MAC -> pushMac(value)
            OSType.WIN -> pushWin(value)
            OSType.OTHER -> pushCustom(value)
        }
    }

    fun getBlobFile(blob: Blob): File {
        return getBlobFile(blob.uuid)
    }

    fun getBlobFile(blobId: UUID): File {
        return File(blobsFolder, blobId.toString())
    }

    /**
     * Creates an empty thumbnail file when none exists yet, so the returned file can be opened
     * right away.
     */
    fun getBlobThumbnail(blobId: UUID): File {
        val file = File(blobsFolder, blobId.toString() + "_thumb")
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    private fun createBlobsFolder() {
        File(blobsFolder).mkdirs()
    }

    /**
     *
     * xdotool (linux)
     */
    private fun pushCustom(value: String?) {
        // Text is split on newlines, and each line after the first is preceded by an Enter key
        // press, so "a\nb" types a, then Enter, then b.
        value?.split("\n")?.forEachIndexed { index, line ->
            if (index > 0) {
                execute(arrayOf("bash", "-c", "xdotool key KP_Enter"))
            }
            // Passed as a separate argument so the text is not interpreted by a shell
            execute(arrayOf("xdotool", "type", line))
        }
    }

    private fun pushWin(value: String) {
        // SendKeys reads a bare + as Shift, so wrapping it in braces sends a literal plus: "1+2"
        // becomes "1{+}2".
        val pushText = value.replace("+", "{+}")
        val cmd = arrayOf("wscript.exe", getStorageFolder() + "/" + pushScriptWindows, pushText)
        execute(cmd)
    }

    private fun pushMac(value: String) {
        val command = StringBuffer()
        // Builds one keystroke statement per line, with a keystroke return between lines, all
        // placed inside a single tell block.
        value.split("\n").forEachIndexed { index, line ->
            if (index > 0) {
                command.append(createOsaScriptLine("return"))
            }
            // Escape for an AppleScript string literal
            val escaped = line.replace("\\", "\\\\").replace("\"", "\\\"")
            command.append(createOsaScriptLine("\"$escaped\""))
        }
        val cmd = createOsaScriptTextInput(command.toString())
        execute(cmd)
    }

    private fun createOsaScriptLine(value: String): String {
        return "\nkeystroke  $value \n"
    }

    private fun createOsaScriptTextInput(value: String): Array<String> {
        return arrayOf(
            "osascript", "-e",
            "tell application \"System Events\" \n " +
                    value +
                    " \n" +
                    " end tell"
        )
    }

    private fun execute(command: Array<String>) {
        try {
            val rt = Runtime.getRuntime()
            // waitFor blocks the caller until the process exits, and only IOException is caught
            // and logged.
            rt.exec(command).waitFor()
        } catch (e: IOException) {
            println("Can not run " + command.joinToString())
        }
    }

    /**
     * Opens the System Events library on macOS.
     */
    fun awakeSystemLibs() {
        if (getOSType() == OSType.MAC) {
            val cmd = arrayOf(
                "osascript",
                "-e",
                "tell application \"System Events\" \n" + " end tell"
            )
            execute(cmd)
        }
    }

    /**
     * OTHER uses the working directory.
     */
    fun getStorageFolder(): String {
        return when (getOSType()) {
            OSType.MAC -> macSaveFolder
            OSType.WIN -> windowsSaveFolder
            else -> "./"
        }
    }

    private fun createPushScripts() {
        if (getOSType() == OSType.WIN) {
            createPushScriptWindows()
        }
    }

    /**
     * Overwrites the script on each start; the script passes its first argument to SendKeys.
     */
    private fun createPushScriptWindows() {
        File(getStorageFolder()).mkdirs()
        val file = File(getStorageFolder(), pushScriptWindows)
        file.bufferedWriter().use { out ->
            out.write(
                "Set WshShell = WScript.CreateObject(\"WScript.Shell\") \n" +
                        " WshShell.SendKeys Wscript.Arguments(0)"
            )
        }
    }

    private fun getOSType(): OSType {
        // mac is tested before win, and any name matching neither falls through to OTHER.
        val os = System.getProperty("os.name").lowercase(Locale.getDefault())
        if (os.indexOf("mac") >= 0) {
            return OSType.MAC
        } else if (os.indexOf("win") >= 0) {
            return OSType.WIN
        }
        return OSType.OTHER
    }
}
