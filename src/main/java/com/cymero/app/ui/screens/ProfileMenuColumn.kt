/*
 * Builds the profile screen's navigation menu as a top-aligned vertical column of rows, each
 * forwarding a tap to a callback supplied by the caller. Thin dividers separate the rows. The last
 * row depends on observed state, so the column recomposes when that state changes.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import com.cymero.app.data.model.AppDeveloperInfo

/**
 * The callbacks are only passed through to the rows, and the column itself performs no navigation.
 */
@Composable
internal fun ProfileMenuColumn(
    onNavigateToMyProfile: () -> Unit,
    onNavigateToPrivacyPolicy: () -> Unit,
    onNavigateToTermsConditions: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToAppDeveloper: () -> Unit,
    developerInfo: State<AppDeveloperInfo>
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ProfileMenuItem(Icons.Filled.Person, "My Profile", onNavigateToMyProfile)
        // Every divider uses the theme's outline-variant colour at 40% alpha, and each one sits
        // directly above the row it separates.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
        ProfileMenuItem(Icons.Filled.Policy, "Privacy Policy", onNavigateToPrivacyPolicy)
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
        ProfileMenuItem(Icons.Filled.Description, "Terms & Conditions", onNavigateToTermsConditions)
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
        ProfileMenuItem(Icons.Filled.Headset, "Customer Support", onNavigateToSupport)
        // The developer entry is shown only when the developer info is marked visible
        if (developerInfo.value.visible) {
            // This divider sits inside the condition so that hiding the developer row leaves no
            // trailing divider under Customer Support.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
            ProfileMenuItem(Icons.Filled.Code, "App Developer", onNavigateToAppDeveloper)
        }
    }
}
