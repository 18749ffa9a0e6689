/*
 * Shows a match's status as a small bold orange label whose text is the status's name, shown as is
 * with no formatting or translation.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cymero.app.data.model.Match
import com.cymero.app.ui.theme.Orange600

/**
 * Reads only the status of the Match it holds.
 */
internal class MyContestStatusText(
    private val match: Match
) {
    @Composable
        fun Content() {
        Text(
            text = match.status.name,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Orange600,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
