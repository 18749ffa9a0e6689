/*
 * The app's colours and its material3 theme: a light scheme in orange.
 */
package com.cymero.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Orange600 = Color(0xFFEA580C)
val gray800 = Color(0xFF1F2937)

@Composable
fun CymeRoTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(primary = Orange600, secondary = gray800), content = content)
}
