package ch.melvelia.smoohscan.ui.helpers

/**
 * The two export formats, named as string constants.
 */
object SaveOptions {
    const val PDF = "PDF"
    const val JPG = "JPG"
}
