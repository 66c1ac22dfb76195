/*
 * Puts a lazy column of rows and a vertical scrollbar in one full-size box. One remembered
 * LazyListState drives both, so scrolling either one moves the other.
 */
package ch.melvelia.smoohscan.ui.composables.misc

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ch.melvelia.smoohscan.ui.helpers.AppTheme

/**
 * A scrolling column of rows with a scrollbar at its right edge, styled by LocalScrollbarStyle.
 */
@Composable
fun <T> ScrollableList(items: List<T>, row: @Composable (T) -> Unit) {
    Box(Modifier.fillMaxSize()) {
        // The state is remembered across recompositions, so the scroll position survives a new
        // items list.
        val listState = rememberLazyListState()
        // The end padding keeps the rows clear of the scrollbar.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(end = AppTheme.spacing(2)),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(AppTheme.spacing(1))
        ) {
            // Rows are keyed by position, so after an insert or a removal a row's remembered state
            // stays with its index, not its item.
            items(items) { row(it) }
        }
        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(listState),
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight()
        )
    }
}
