/*
 * Jobs 1-5: sign in, the Home loads, the ban rule, the banner slider and announcements.
 */
package com.cymero.app

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class HomeTest : AppTestBase() {
    @Test
    fun startsAtSignInWithoutSession() {
        rule.onNodeWithText("Sign in").assertExists()
    }
}
