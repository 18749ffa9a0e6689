/*
 * Offers, the wallet's Add money, the payment page and the profile pages.
 */
package com.cymero.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import com.cymero.app.payment.PaymentWebViewActivity
import com.cymero.app.payment.PaymentWebViewActivity.Companion.EXTRA_ORDER_ID
import com.cymero.app.payment.PaymentWebViewActivity.Companion.EXTRA_STATUS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Each test gets a fresh MainActivity and the base class's mock server, with routes added or
 * replaced before the request that needs them.
 */
class AccountTest : AppTestBase() {
    /**
     * Each read takes the next started activity off the application's queue and returns null when
     * there is none, so reading twice never returns the same intent.
     */
    private val started get() = shadowOf(rule.activity.application).nextStartedActivity

    @Test
    fun offersOpenLinksTheWalletAndSupport() {
        // The second offer has an empty link, and clicking it must start nothing.
        routes["/api/offers"] = """[{"title":"Bonus","link_url":"https://example.com/bonus"},{"title":"Fridays","link_url":""}]"""
        routes["/api/app-info"] = """{"support":"Mail support@example.com"}"""
        signIn()
        click("Offers")
        click("Bonus")
        assertEquals("https://example.com/bonus", started.dataString)
        click("Fridays")
        // Null here proves that clicking "Fridays" started no new activity, because "Bonus"'s
        // intent was already taken.
        assertNull(started)
        click("Add money")
        // The winnings come from the base class's default wallet route, which shows that this
        // button leads to the wallet screen.
        waitText("Winnings ₹5.0")
        click("Offers")
        click("Support")
        waitText("Mail support@example.com")
    }

    @Test
    fun addMoneyRefusesBlankThenOpensThePaymentAndShowsItsStatus() {
        routes["/api/payments/orders"] = """{"order_id":"ORD9","payment_url":"http://localhost:8080/pay/ORD9"}"""
        signIn()
        click("Wallet")
        click("Add money")
        // An empty amount field is refused with this message before any order is made.
        waitText("Enter an amount above zero")
        rule.onNodeWithText("Amount").performTextInput("50")
        click("Add money")
        waitFor { shadowOf(rule.activity).peekNextStartedActivityForResult() != null }
        val payment = shadowOf(rule.activity).nextStartedActivityForResult.intent
        // Both extras are joined into one string so a single assertion covers the order id and the
        // payment url.
        assertEquals("ORD9 http://localhost:8080/pay/ORD9", "${payment.getStringExtra(EXTRA_ORDER_ID)} ${payment.getStringExtra("payment_url")}")
        // The amount goes out as a double, 50.0, with the token t1 from the login route.
        assertEquals(1, count("""POST /api/payments/orders Bearer t1 {"amount":50.0}"""))
        // Feeds the payment page's result back to MainActivity, which must turn the "failed"
        // status into a toast.
        shadowOf(rule.activity).receiveResult(payment, Activity.RESULT_CANCELED, Intent().putExtra(EXTRA_STATUS, "failed"))
        waitToast("Payment failed")
    }

    /**
     * Builds the payment page on its own with order "ORD9", outside MainActivity.
     */
    private fun payment(url: String = "https://zapupi.com/pay") =
        Robolectric.buildActivity(PaymentWebViewActivity::class.java, PaymentWebViewActivity.intent(rule.activity, url, "ORD9")).setup().get()

    /**
     * Searches the view tree depth first and returns the first WebView found.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

    // Opens the payment page, lets its web view meet the url, and gives the result it finished with.
    private fun resultAfter(url: String): Intent? {
        val page = payment()
        rule.waitForIdle()
        val view = page.window.decorView.webView()!!
        assertEquals("https://zapupi.com/pay", shadowOf(view).lastLoadedUrl)
        // Calls the client hook directly, as if the page had navigated to url, without loading
        // anything.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, url)
        // The result is null when the page did not set a result for this url.
        return shadowOf(page).resultIntent
    }

    @Test
    fun paymentPageFinishesWithTheStatusOfEachRedirect() {
        // Each redirect url is paired with the status the page must finish with. Null means no
        // result is set, as for an unknown "s" value.
        mapOf(
            "https://zapupi.com/payment?s=s" to "success", "https://pay.zapupi.com/payment/?s=f" to "failed",
            "https://www.zapupi.com/payment?s=t" to "timeout", "https://zapupi.com/payment?s=x" to null,
            "https://x.io/payment-result?status=fail" to "failed", "https://x.io/payment-result?status=paid" to "success",
            "https://x.io/payment-success" to "cancelled",
            "cymero://payment-complete?status=paid" to "success", "clashyzone://payment-complete" to "cancelled",
        ).forEach { (url, status) -> assertEquals(url, status, resultAfter(url)?.getStringExtra(EXTRA_STATUS)) }
        // The order id comes from the redirect's query, ORD1, not from the ORD9 the page was
        // opened with.
        assertEquals("ORD1", resultAfter("cymero://payment-complete?order_id=ORD1")!!.getStringExtra(EXTRA_ORDER_ID))
        // A upi link is handed to another app through the started-activity queue and sets no
        // result.
        assertNull(resultAfter("upi://pay?pa=cymero@upi"))
        assertEquals("upi://pay?pa=cymero@upi", started.dataString)
        assertNull(resultAfter("intent://pay?pa=cymero@upi#Intent;scheme=upi;end"))
        assertEquals("upi://pay?pa=cymero@upi", started.dataString)
        // A blank url makes the page finish at once.
        assertTrue(payment(" ").isFinishing)
    }

    @Test
    fun leavingThePaymentAsksFirstAndEndsCancelled() {
        val page = payment()
        // Back first shows a confirmation, and "Stay & Pay" dismisses it without setting a result.
        page.onBackPressedDispatcher.onBackPressed()
        click("Stay & Pay")
        assertNull(shadowOf(page).resultIntent)
        page.onBackPressedDispatcher.onBackPressed()
        click("Exit")
        rule.waitForIdle()
        assertEquals("cancelled", shadowOf(page).resultIntent.getStringExtra(EXTRA_STATUS))
        val other = payment()
        // The JavaScript bridge's close call ends the page the same way Exit does.
        other.WebAppBridge().closeWebView()
        rule.waitForIdle()
        assertEquals("cancelled", shadowOf(other).resultIntent.getStringExtra(EXTRA_STATUS))
    }

    @Test
    fun profilePagesShowTheServersTextAndTheDeveloperRowFollowsVisible() {
        // "visible":false must hide the App Developer row.
        routes["/api/app-info"] = """{"privacy_policy":"We keep little.","developer":{"visible":false}}"""
        signIn()
        click("Profile")
        click("My Profile")
        waitText("Email: asha@example.com")
        back()
        click("Privacy Policy")
        waitText("We keep little.")
        back()
        waitText("Customer Support")
        rule.onNodeWithText("App Developer").assertDoesNotExist()
        // The route changes mid-test, so the row appears only if going Home and back to Profile
        // fetches the app info again.
        routes["/api/app-info"] = """{"developer":{"visible":true,"name":"CymeRo Studio"}}"""
        click("Home")
        click("Profile")
        click("App Developer")
        waitText("CymeRo Studio")
    }
}
