/*
 * Draws an image into a new ARGB image of exactly the given size, stretching it without keeping
 * its aspect ratio.
 */
package ch.melvelia.smoohscan.ui.helpers

import java.awt.Graphics2D
import java.awt.image.BufferedImage

object ImageScaler {
    fun scale(
        image: BufferedImage,
        width: Int,
        height: Int
    ): BufferedImage {
        val scaledImage = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val scaledGraphic: Graphics2D = scaledImage.createGraphics()
        scaledGraphic.drawImage(image, 0, 0, width, height, null)
        // dispose releases the graphics context once drawing is complete.
        scaledGraphic.dispose()
        return scaledImage
    }
}
