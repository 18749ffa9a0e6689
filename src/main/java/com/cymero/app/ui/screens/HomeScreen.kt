/*
 * Sign in, Home (loaded on each resume: user, balance, banner slider, latest announcement, game
 * hubs) and the list of all announcements.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cymero.app.LifecycleObserverDisposable
import com.cymero.app.ui.viewmodel.AppViewModel

@Composable
fun SignInScreen(viewModel: AppViewModel) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)) {
        Text("CymeRo", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation())
        if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
        Button({ error = ""; viewModel.login(email, password) { error = it } }, Modifier.fillMaxWidth()) { Text("Sign in") }
    }
}

@Composable
fun HomeScreen(
    viewModel: AppViewModel,
    onOpenLink: (String) -> Unit,
    onOpenAnnouncements: () -> Unit,
    onHubClick: (String) -> Unit,
    onAllGames: () -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshHome()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    val user by viewModel.currentUser.collectAsState()
    val wallet by viewModel.wallet.collectAsState()
    val banners by viewModel.homeBanners.collectAsState()
    val announcements by viewModel.announcements.collectAsState()
    val hubs by viewModel.gameHubs.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TitleBar("Hi ${user?.name.orEmpty()}")
        Text("Balance ₹${wallet.balance}", Modifier.padding(horizontal = 16.dp))
        if (banners.isNotEmpty()) {
            val pagerState = rememberPagerState { banners.size }
            val slider = HomeBannerSliderPage(banners, onOpenLink)
            HorizontalPager(pagerState, Modifier.fillMaxWidth().height(160.dp).padding(16.dp)) { page ->
                with(slider) { Content(page) }
            }
        }
        announcements.firstOrNull()?.let {
            Box(Modifier.clickable(onClick = onOpenAnnouncements)) { HomeScreenAnnouncementRow(it).Content() }
        }
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Game Hubs", Modifier.weight(1f), fontWeight = FontWeight.Bold)
            TextButton(onAllGames) { Text("All games") }
        }
        hubs.forEach { hub -> InfoCard(hub.name) { onHubClick(hub.id) } }
    }
}

@Composable
fun AnnouncementsScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val announcements by viewModel.announcements.collectAsState()
    Column {
        TitleBar("Announcements", onBack)
        LazyColumn { items(announcements) { InfoCard(it.title, it.message) } }
    }
}
