/*
 * Offers, the wallet with Add money through the payment page, the profile menu and the one plain
 * text page that each profile row opens.
 */
package com.cymero.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cymero.app.payment.PaymentWebViewActivity
import com.cymero.app.ui.viewmodel.AppViewModel

@Composable
fun OffersScreen(viewModel: AppViewModel, onOpenLink: (String) -> Unit, onNavigateWalletTab: () -> Unit, onOpenSupport: () -> Unit) {
    LaunchedEffect(Unit) { viewModel.loadOffers() }
    val offers by viewModel.offers.collectAsState()
    Column {
        TitleBar("Offers")
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onNavigateWalletTab) { Text("Add money") }
            OutlinedButton(onOpenSupport) { Text("Support") }
        }
        LazyColumn { items(offers) { offer -> InfoCard(offer.title, offer.description) { onOpenLink(offer.linkUrl) } } }
    }
}

@Composable
fun WalletScreen(viewModel: AppViewModel) {
    val wallet by viewModel.wallet.collectAsState()
    val context = LocalContext.current
    var amount by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    val payment = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val status = result.data?.getStringExtra(PaymentWebViewActivity.EXTRA_STATUS) ?: PaymentWebViewActivity.STATUS_CANCELLED
        viewModel.showAppToast("Payment $status")
        viewModel.refreshHome()
    }
    Column {
        TitleBar("Wallet")
        InfoCard("Balance ₹${wallet.balance}", "Winnings ₹${wallet.winnings}")
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text("Amount") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
            Button({
                val value = amount.toDoubleOrNull() ?: 0.0
                error = if (value > 0) "" else "Enter an amount above zero"
                if (value > 0) viewModel.createPaymentOrder(value) {
                    payment.launch(PaymentWebViewActivity.intent(context, it.paymentUrl, it.orderId))
                }
            }) { Text("Add money") }
        }
    }
}

@Composable
fun ProfileScreen(viewModel: AppViewModel, onOpenPage: (String) -> Unit) {
    LaunchedEffect(Unit) { viewModel.loadAppInfo() }
    val user by viewModel.currentUser.collectAsState()
    val appInfo = viewModel.appInfo.collectAsState()
    val developer = remember { derivedStateOf { appInfo.value.developer } }
    Column {
        TitleBar(user?.name ?: "Profile")
        ProfileMenuColumn(
            { onOpenPage("profile") },
            { onOpenPage("privacy") },
            { onOpenPage("terms") },
            { onOpenPage("support") },
            { onOpenPage("developer") },
            developer
        )
    }
}

@Composable
fun TextPageScreen(viewModel: AppViewModel, kind: String, onBack: () -> Unit) {
    LaunchedEffect(Unit) { viewModel.loadAppInfo() }
    val info by viewModel.appInfo.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val (title, text) = when (kind) {
        "profile" -> "My Profile" to user?.let { "Name: ${it.name}\nEmail: ${it.email}\nPhone: ${it.phone}" }.orEmpty()
        "privacy" -> "Privacy Policy" to info.privacyPolicy
        "terms" -> "Terms & Conditions" to info.terms
        "support" -> "Customer Support" to info.support
        else -> "App Developer" to "${info.developer.name}\n${info.developer.details}"
    }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        TitleBar(title, onBack)
        Text(text, Modifier.padding(16.dp))
    }
}
