/*
 * Opens a named resource from the classpath root, and falls back to the file under
 * ./src/main/resources when the classpath has none.
 */
package ch.melvelia.smoohscan.os

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object Resources {
    fun loadResource(resourceName: String): InputStream {
        return javaClass.getResourceAsStream("/$resourceName")
            ?: FileInputStream(File("./src/main/resources/$resourceName"))
    }
}
