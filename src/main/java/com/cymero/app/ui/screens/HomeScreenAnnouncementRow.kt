/*
 * Draws one announcement as a single row: a campaign icon, the announcement text cut to one line,
 * and a chevron at the end. The row keeps no state; it shows only the Announcement it was built
 * with.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cymero.app.data.model.Announcement
import com.cymero.app.ui.theme.gray800
import com.cymero.app.ui.theme.Orange600

internal class HomeScreenAnnouncementRow(
    private val current: Announcement
) {
    @Composable
        fun Content() {
        // No click handler is attached here, so any tap behaviour has to come from whatever wraps
        // this row.
        Row(
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both icons are decorative, so contentDescription is null and screen readers skip
            // them.
            Icon(
                Icons.Filled.Campaign,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Orange600
            )
            Spacer(Modifier.width(10.dp))
            // A message of only spaces also counts as blank, so a message of "  " with title
            // "Maintenance" shows "Maintenance". weight(1f) gives the text all the width left
            // after the two 20dp icons and the 10dp spacer, which keeps the chevron at the end;
            // longer text ends in an ellipsis.
            Text(
                // Falls back to the title when the message is blank
                text = current.message.ifBlank { current.title },
                modifier = Modifier.weight(1f),
                color = gray800,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Icon(
                Icons.Filled.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Orange600
            )
        }
    }
}
