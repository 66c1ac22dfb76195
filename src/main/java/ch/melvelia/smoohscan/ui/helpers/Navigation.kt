/*
 * Fixed string constants naming each screen of the app.
 */
package ch.melvelia.smoohscan.ui.helpers

object Navigation {
    const val HOME = "Home"
    const val SCANS = "Einzahlungsscheine"
    const val DOCUMENTS = "Dokumente"
    const val DOCUMENT = "Dokument"
    const val SETTINGS = "Einstellungen"
}
