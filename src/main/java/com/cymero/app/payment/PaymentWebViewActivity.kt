/*
 * Hosts a payment page in a WebView and turns its navigation into a single result for the calling
 * activity. onCreate checks the URL extra, then builds a Compose screen whose WebView client sends
 * overridden navigations and page starts through handleUrl, which recognises status redirects,
 * result markers, app completion schemes and UPI links. Every completion path ends in
 * finishWithStatus, where a flag lets only the first status through and only success yields
 * RESULT_OK. Page scripts can also end the flow through the JavaScript bridge. The back key walks
 * WebView history first and asks for confirmation before leaving.
 */
package com.cymero.app.payment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri
import com.cymero.app.ui.theme.CymeRoTheme
import com.cymero.app.ui.theme.Orange600

class PaymentWebViewActivity : ComponentActivity() {

    /**
     * The caller supplies the payment URL and order id as extras, and the result intent carries
     * EXTRA_STATUS with one of the STATUS values plus EXTRA_ORDER_ID.
     */
    companion object {
        const val EXTRA_PAYMENT_URL = "payment_url"
        const val EXTRA_ORDER_ID    = "order_id"
        const val EXTRA_COINS       = "coins"

        const val EXTRA_STATUS = "status"
        const val STATUS_SUCCESS   = "success"
        const val STATUS_FAILED    = "failed"
        const val STATUS_CANCELLED = "cancelled"
        const val STATUS_TIMEOUT   = "timeout"

        /**
         * The order id given here becomes the fallback id in every result, and a blank paymentUrl
         * makes onCreate finish at once.
         */
        fun intent(context: Context, paymentUrl: String, orderId: String): Intent =
            Intent(context, PaymentWebViewActivity::class.java)
                .putExtra(EXTRA_PAYMENT_URL, paymentUrl)
                .putExtra(EXTRA_ORDER_ID, orderId)
    }

    /**
     * Set by the first finishWithStatus call, so a later call returns without touching the result,
     * for example when one redirect reaches both shouldOverrideUrlLoading and onPageStarted.
     */
    private var finished = false
    /**
     * Held so onDestroy can destroy the view; the AndroidView factory assigns it.
     */
    private var webView: WebView? = null

    /**
     * Registered for page scripts under the name CymeroWebApp; a call to closeWebView ends the
     * flow as cancelled, using the launch order id.
     */
    inner class WebAppBridge {
        @JavascriptInterface
        fun closeWebView() {
            // JavaScript interface methods are called on a WebView background thread, so finishing
            // is posted to the main thread.
            runOnUiThread {
                finishWithStatus(STATUS_CANCELLED, intent.getStringExtra(EXTRA_ORDER_ID) ?: "")
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras become empty strings.
        val paymentUrl = intent.getStringExtra(EXTRA_PAYMENT_URL) ?: ""
        val orderId    = intent.getStringExtra(EXTRA_ORDER_ID) ?: ""

        // With nothing to load, the activity returns RESULT_CANCELED with no data intent, so no
        // status extra reaches the caller on this path.
        if (paymentUrl.isBlank()) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        setContent {
            CymeRoTheme {
                // isLoading drives the overlay, webViewRef lets BackHandler reach the WebView
                // built by the factory, and showExitDialog shows the confirmation.
                var isLoading by remember { mutableStateOf(true) }
                var webViewRef by remember { mutableStateOf<WebView?>(null) }
                var showExitDialog by remember { mutableStateOf(false) }

                // Back pops page history while the WebView has any; only on its first page does it
                // offer to leave.
                BackHandler {
                    val wv = webViewRef
                    if (wv != null && wv.canGoBack()) {
                        wv.goBack()
                    } else {
                        // Ask before leaving mid-payment.
                        showExitDialog = true
                    }
                }

                // Leaving mid-payment hands back a cancelled result rather than a failure.
                if (showExitDialog) {
                    PaymentExitDialog(
                        onStay = { showExitDialog = false },
                        onLeave = {
                            showExitDialog = false
                            finishWithStatus(STATUS_CANCELLED, orderId)
                        },
                    )
                }

                // createWebView runs as the AndroidView factory, configuring the view, wiring the
                // client and starting the load.
                PaymentWebViewScreen(
                    paymentUrl = paymentUrl,
                    loading = isLoading,
                    createWebView = { ctx ->
                        WebView(ctx).apply {
                            // Both references are set before loading so back handling and
                            // onDestroy can reach this view.
                            webViewRef = this
                            this@PaymentWebViewActivity.webView = this
                            settings.apply {
                                // Scripts and DOM storage are on for the payment page, while
                                // single-window mode and no automatic window opening keep popups
                                // inside this view.
                                javaScriptEnabled = true
                                domStorageEnabled = true
                                setSupportMultipleWindows(false)
                                javaScriptCanOpenWindowsAutomatically = false
                                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                                cacheMode = WebSettings.LOAD_DEFAULT
                                loadsImagesAutomatically = true
                                safeBrowsingEnabled = true
                            }

                            // The name must match what page scripts call, as in
                            // CymeroWebApp.closeWebView().
                            addJavascriptInterface(WebAppBridge(), "CymeroWebApp")

                            webViewClient = object : WebViewClient() {
                                // Both overloads delegate to handleUrl: true keeps the WebView
                                // from loading the URL, false lets it load; the String overload
                                // serves older API levels.
                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    request: WebResourceRequest
                                ): Boolean = handleUrl(request.url.toString())

                                @Suppress("DEPRECATION")
                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    url: String
                                ): Boolean = handleUrl(url)

                                override fun onPageStarted(
                                    view: WebView,
                                    url: String,
                                    favicon: android.graphics.Bitmap?
                                ) {
                                    // The overlay is shown at each page start and hidden again in
                                    // onPageFinished.
                                    isLoading = true
                                    // A completion URL may also arrive as a plain page load.
                                    if (handleUrl(url)) view.stopLoading()
                                }

                                override fun onPageFinished(view: WebView, url: String) {
                                    isLoading = false
                                }

                                // Stop loading when a UPI deep link is requested as a resource.
                                override fun onLoadResource(view: WebView, url: String) {
                                    // Matching is on a lowercased copy, so scheme case doesn't
                                    // matter; this only halts the load, and launching the app is
                                    // left to handleUrl.
                                    val lower = url.lowercase()
                                    val blocked = listOf(
                                        "upi://", "paytmmp://", "phonepe://",
                                        "gpay://", "tez://", "intent://"
                                    )
                                    if (blocked.any { lower.startsWith(it) }) {
                                        // Any exception from stopLoading is swallowed so a
                                        // resource callback cannot crash the activity.
                                        try { view.stopLoading() } catch (e: Exception) {}
                                    }
                                }

                                @Suppress("DEPRECATION")
                                override fun onReceivedError(
                                    view: WebView,
                                    errorCode: Int,
                                    description: String,
                                    failingUrl: String
                                ) {
                                    // A load error on a UPI or intent link is ignored, since the
                                    // WebView cannot open those schemes itself. Any other error
                                    // ends the flow as failed, taking the order id from the
                                    // starting payment URL's query or else the launch extra.
                                    val u = failingUrl.lowercase()
                                    val isUpi = listOf(
                                        "upi://", "paytmmp://", "phonepe://",
                                        "gpay://", "tez://", "intent://"
                                    ).any { u.startsWith(it) }
                                    if (!isUpi) {
                                        isLoading = false
                                        finishWithStatus(STATUS_FAILED, extractOrderId(paymentUrl))
                                    }
                                }
                            }

                            loadUrl(paymentUrl)
                        }
                    }
                )
            }
        }
    }

    // Zapupi hosts the success/failure redirect at /payment with ?s=s | ?s=f | ?s=t.
    private fun handleZapRedirect(url: String): Boolean {
        // A URL that fails to parse is treated as not being a status redirect.
        val u = runCatching { url.toUri() }.getOrNull() ?: return false

        // The host must equal one of three names exactly; other subdomains do not match.
        val host = (u.host ?: "").lowercase()
        val isZapHost = host == "zapupi.com" || host == "www.zapupi.com" || host == "pay.zapupi.com"

        // The final status redirect lives on the /payment path; ignore other zapupi pages.
        val path = (u.path ?: "").trimEnd('/').lowercase()
        // Trailing slashes are trimmed and case is ignored, so a path of "/Payment/" on an
        // accepted host counts as "/payment".
        if (!(isZapHost && path == "/payment")) return false

        val s = (u.getQueryParameter("s") ?: "").lowercase()
        // The s value is lowercased, so ?s=S gives STATUS_SUCCESS; a missing or other value
        // returns false and the page loads normally.
        val status = when (s) {
            "s" -> STATUS_SUCCESS
            "f" -> STATUS_FAILED
            "t" -> STATUS_TIMEOUT
            else -> return false  // not a final status
        }
        // The order id comes from this redirect's own query if present, else from the launch
        // extra.
        finishWithStatus(status, extractOrderId(url))
        return true
    }

    private fun handleUrl(url: String): Boolean {
        if (handleZapRedirect(url)) return true

        // Any URL containing a payment-result marker counts as completion.
        val lower = url.lowercase()
        // The marker may appear anywhere in the URL, query included; a missing or unknown status
        // maps to cancelled, not failed.
        if (lower.contains("payment-result") || lower.contains("payment-success")) {
            val rawStatus = runCatching { url.toUri() }.getOrNull()
                ?.getQueryParameter("status")?.lowercase() ?: ""
            val status = when (rawStatus) {
                "success", "completed", "paid" -> STATUS_SUCCESS
                "failed", "fail"               -> STATUS_FAILED
                "timeout"                      -> STATUS_TIMEOUT
                else                           -> STATUS_CANCELLED
            }
            finishWithStatus(status, extractOrderId(url))
            return true
        }

        // Internal app schemes that signal completion.
        if (lower.startsWith("cymero://payment-complete") ||
            lower.startsWith("clashyzone://payment-complete")) {
            val u = url.toUri()
            // A missing status defaults to cancelled; order_id is read directly, then
            // extractOrderId also tries orderId and the launch extra.
            val status = when ((u.getQueryParameter("status") ?: "cancelled").lowercase()) {
                "success", "completed", "paid" -> STATUS_SUCCESS
                "failed", "fail"               -> STATUS_FAILED
                "timeout"                      -> STATUS_TIMEOUT
                else                           -> STATUS_CANCELLED
            }
            finishWithStatus(status, u.getQueryParameter("order_id") ?: extractOrderId(url))
            return true
        }

        // Hand UPI app deep links to the system.
        val upiSchemes = listOf("upi://", "paytmmp://", "phonepe://", "gpay://", "tez://", "intent://")
        if (upiSchemes.any { lower.startsWith(it) }) {
            try {
                startActivity(if (!lower.startsWith("intent://")) Intent(Intent.ACTION_VIEW, url.toUri())
                    else Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE)
                        .apply { component = null; selector = null })
            }
            catch (e: Exception) {
                // When no app handles the link, a toast appears and the URL still counts as
                // consumed, so the WebView stays on its current page.
                Toast.makeText(this, "No UPI app found", Toast.LENGTH_SHORT).show()
            }
            return true
        }

        // Pass everything else (including other https URLs) to the WebView itself
        return false
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView?.destroy()
        super.onDestroy()
    }

    /**
     * Lookup order is order_id, orderId, the launch extra, then empty; if parsing throws, the
     * launch extra is used directly.
     */
    private fun extractOrderId(url: String): String {
        return runCatching {
            val u = url.toUri()
            u.getQueryParameter("order_id")
                ?: u.getQueryParameter("orderId")
                ?: intent.getStringExtra(EXTRA_ORDER_ID)
                ?: ""
        }.getOrDefault(intent.getStringExtra(EXTRA_ORDER_ID) ?: "")
    }

    /**
     * Only the first call sets a result and finishes; every later call returns at once.
     */
    private fun finishWithStatus(status: String, orderId: String) {
        if (finished) return
        finished = true

        val resultIntent = Intent().apply {
            putExtra(EXTRA_STATUS, status)
            // A blank order id is replaced by the launch extra, so the result carries the caller's
            // id whenever one was given.
            putExtra(EXTRA_ORDER_ID, orderId.ifBlank {
                intent.getStringExtra(EXTRA_ORDER_ID) ?: ""
            })
        }
        // Failed, timeout and cancelled all return RESULT_CANCELED, so callers must read
        // EXTRA_STATUS to tell them apart.
        val resultCode = if (status == STATUS_SUCCESS) RESULT_OK else RESULT_CANCELED
        setResult(resultCode, resultIntent)
        finish()
    }

    // ── Composables ────────────────────────────────────────────────────────────

    @Composable
    private fun PaymentExitDialog(onStay: () -> Unit, onLeave: () -> Unit) {
        // Tapping outside or pressing back dismisses the dialog as staying; only the Exit button
        // calls onLeave.
        AlertDialog(
            onDismissRequest = onStay,
            confirmButton = {
                Button(
                    onClick = onStay,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Orange600),
                ) { Text("Stay & Pay") }
            },
            dismissButton = {
                TextButton(onClick = onLeave) { Text("Exit") }
            },
            icon = { Icon(Icons.Default.Warning, contentDescription = null, tint = Orange600) },
            title = { Text("Leave payment?", fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    "Your payment window is still open. If you exit now this order may still be paid — you can resume it from the Home screen.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            shape = RoundedCornerShape(20.dp),
        )
    }

    @Composable
    private fun PaymentWebViewScreen(
        paymentUrl: String,
        loading: Boolean,
        createWebView: (Context) -> WebView
    ) {
        // The translucent overlay is declared after AndroidView, so it draws on top of the page
        // while loading is true.
        Scaffold(containerColor = Color.White) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // The factory runs when the view is created; recompositions caused by loading
                // changes reuse the same WebView.
                AndroidView(
                    factory = createWebView,
                    modifier = Modifier.fillMaxSize()
                )
                if (loading) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White.copy(alpha = 0.85f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            CircularProgressIndicator(
                                color = Orange600, strokeWidth = 3.dp, modifier = Modifier.size(44.dp)
                            )
                            Text(
                                "Loading payment page…",
                                style = MaterialTheme.typography.bodyMedium,
                                color = Color(0xFF666666)
                            )
                        }
                    }
                }
            }
        }
    }
}
