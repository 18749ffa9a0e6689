/*
 * Renders the match at a given index as a MatchCard with results shown. Its tap handler is built
 * by resultAction and cached with remember until the match or callback changes.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cymero.app.data.model.Match
import com.cymero.app.ui.components.MatchCard

internal class MatchResultItem(
    private val items: List<Match>,
    private val onNavigateToMatchResult: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An out-of-range index throws here.
        val match = items[index]
        val onClick = remember(onNavigateToMatchResult, match) {
            resultAction(onNavigateToMatchResult, match)
        }
        MatchCard(match = match, onClick = onClick, showResults = true)
    }
}
