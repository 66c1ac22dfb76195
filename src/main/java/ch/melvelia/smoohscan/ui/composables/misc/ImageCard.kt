/*
 * Renders a clickable card with a BufferedImage on the left and text on the right: a title, any
 * number of detail lines and an action label. Clicking anywhere on the card calls onAction. The
 * image and the text area share one fixed height.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ch.melvelia.smoohscan.ui.helpers.AppTheme

import java.awt.image.BufferedImage

/**
 * The action text is only a label. The whole card receives the click, so the label needs no click
 * handler of its own.
 */
@Composable
fun ImageCard(image: BufferedImage, title: String, details: List<String>, action: String, onAction: () -> Unit) {
    Card(
        modifier = Modifier.clickable(onClick = onAction),
    ) {
        Row(modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The image fills 30% of the card's width and is 144dp tall. ContentScale.Crop scales
            // the picture to cover that box and trims whatever extends past it. The title doubles
            // as the accessibility description.
            Image(
                painter = image.toPainter(),
                contentDescription = title,
                modifier = Modifier.height(144.dp).fillMaxWidth(0.3f),
                contentScale = ContentScale.Crop,
            )
            // Because fillMaxWidth comes after the image in the Row, this inner row takes the
            // remaining 70%. SpaceBetween pushes the action label to the right edge.
            Row(
                modifier = Modifier
                    .height(144.dp)
                    .fillMaxWidth()
                    .padding(AppTheme.spacing(1)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(text = title, style = MaterialTheme.typography.h6)
                    // A spacer comes before each detail rather than after it. With no details,
                    // only the title appears. With two details, the order is title, gap, detail,
                    // gap, detail.
                    for(detail in details) {
                        Spacer(Modifier.size(AppTheme.spacing(1)))
                        Text(text = detail, style = MaterialTheme.typography.body1)
                    }
                }
                Text(text = action, color = MaterialTheme.colors.primary, fontWeight = FontWeight.Bold,)
            }
        }
    }
}
