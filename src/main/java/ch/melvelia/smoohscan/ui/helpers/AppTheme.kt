/*
 * Theme values for the Compose UI: an 8 dp spacing scale and a light colour palette.
 */
package ch.melvelia.smoohscan.ui.helpers

import androidx.compose.material.Colors
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object AppTheme {

    /**
     * One unit is 8 dp, so spacing(2) gives 16 dp and spacing(0) gives 0 dp.
     */
    fun spacing(dimension: Int): Dp = (dimension * 8f).dp

    val lightColors: Colors = lightColors(
        primary = Color(0xFF488214),
        secondary = Color(0xFF272731),
        background = Color(0x5AFFFFFF),
        surface = Color(0xFFFFFFFF),
        onSecondary = Color(0x5AFFFFFF)
    )
}
