/*
 * Shows one scan as an expandable card. A clickable header holds a chevron, the formatted date and
 * the amount with its currency. Tapping the header flips a remembered flag, which swaps the
 * chevron and animates a panel of detail rows in or out. ScanDetail builds each of those rows as a
 * label beside right-aligned text.
 */
package ch.melvelia.smoohscan.ui.composables.scan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign

import ch.melvelia.smoohscan.redux.state.Scan
import ch.melvelia.smoohscan.ui.helpers.AppTheme
import ch.melvelia.smoohscan.ui.helpers.DateFormatter

@Composable
fun ScanListRow(scan: Scan) {
    // The timestamp is multiplied by 1000 before formatting, so a stored 1700 reaches
    // timestampToLocal as 1700000.
    val date = DateFormatter.timestampToLocal(scan.timestamp * 1000)
    // A null amount is shown as 0, so a null amount with currency CHF gives "0 CHF".
    val amount = "${scan.amount ?: 0} ${scan.currency}"
    // The flag survives recomposition of this row, and each row keeps its own. It starts
    // collapsed.
    var isVisible by remember { mutableStateOf(false) }
    val arrow = if (isVisible) painterResource("chevron_down_icon_24.svg")
    else painterResource("chevron_right_icon_24.svg")
    Card(
        Modifier.fillMaxWidth()
    ) {
        Column(Modifier.padding(AppTheme.spacing(1))) {
            // The whole header row is the click target, so tapping the date or the amount also
            // toggles the details.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = { isVisible = !isVisible },
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Icon(painter = arrow, contentDescription = null)

                // Labels: date on left, amount on right
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        date,
                        style = MaterialTheme.typography.h6
                    )
                    if (amount.isNotBlank()) {
                        Text(
                            amount,
                            style = MaterialTheme.typography.h6
                        )
                    }
                }
            }
            // The panel enters and leaves with AnimatedVisibility's default animation instead of
            // appearing at once.
            AnimatedVisibility(
                visible = isVisible,
            ) {
                Column {
                    // Uses the same null-to-0 fallback as the header amount.
                    ScanDetail("Amount", "${scan.amount ?: 0}")
                    ScanDetail("Currency", "${scan.currency}")
                }
            }


        }
    }
}

@Composable
private fun ScanDetail(title: String, detail: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(title, style = MaterialTheme.typography.body1)
        // onValueChange discards every edit and the value is always detail, so typing never
        // changes the shown text. weight(1f) gives the field the width left after the title, and
        // End alignment pushes the text to the right edge.
        BasicTextField(
            detail,
            onValueChange = { },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.End)
        )
    }
    // ScanDetail has no container of its own, so this spacer goes into the caller's Column below
    // the row and spaces consecutive details apart.
    Spacer(Modifier.padding(top = AppTheme.spacing(1)))
}
