/*
 * The one view model that every screen shares: the session kept in SharedPreferences, the screens'
 * state, and the actions they call.
 */
package com.cymero.app.ui.viewmodel

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cymero.app.BuildConfig
import com.cymero.app.data.model.Announcement
import com.cymero.app.data.model.Game
import com.cymero.app.data.model.GameHub
import com.cymero.app.data.model.HomeBanner
import com.cymero.app.data.model.Match
import com.cymero.app.data.model.Offer
import com.cymero.app.data.model.User
import com.cymero.app.data.model.WalletInfo
import com.cymero.app.data.network.AppInfo
import com.cymero.app.data.network.PaymentOrder
import com.cymero.app.data.network.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Internal rather than private, like the internal state flows below, so code in this module
     * outside the class can use the same repository and write those flows.
     */
    internal val repo = Repository(application)
    /**
     * The "session" file holds only the "token" and "user_id" keys written by login, so
     * forceLogout can clear the whole file.
     */
    private val prefs = application.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * Read once when the view model is built, so a token saved by an earlier login survives a
     * process restart.
     */
    private val _token = MutableStateFlow(prefs.getString("token", "") ?: "")
    val token = _token.asStateFlow()
    /**
     * Kept in step with the "user_id" preference by login and forceLogout; it is 0 when no one is
     * signed in.
     */
    private var userId = prefs.getInt("user_id", 0)

    internal val _currentUser = MutableStateFlow<User?>(null)
    val currentUser = _currentUser.asStateFlow()
    private val _wallet = MutableStateFlow(WalletInfo())
    val wallet = _wallet.asStateFlow()
    private val _gameHubs = MutableStateFlow<List<GameHub>>(emptyList())
    val gameHubs = _gameHubs.asStateFlow()
    internal val _homeBanners = MutableStateFlow<List<HomeBanner>>(emptyList())
    val homeBanners = _homeBanners.asStateFlow()
    internal val _announcements = MutableStateFlow<List<Announcement>>(emptyList())
    val announcements = _announcements.asStateFlow()
    internal val _myContests = MutableStateFlow<List<Match>>(emptyList())
    val myContests = _myContests.asStateFlow()
    private val _games = MutableStateFlow<List<Game>>(emptyList())
    val games = _games.asStateFlow()
    private val _matches = MutableStateFlow<List<Match>>(emptyList())
    val matches = _matches.asStateFlow()
    private val _offers = MutableStateFlow<List<Offer>>(emptyList())
    val offers = _offers.asStateFlow()
    private val _appInfo = MutableStateFlow(AppInfo())
    val appInfo = _appInfo.asStateFlow()

    /**
     * Returns true only in non-debug builds.
     */
    fun shouldEnforceBanChecks() = !BuildConfig.DEBUG

    /**
     * Uses the application context, so a toast can be shown even when no activity is passed in.
     */
    fun showAppToast(message: String) {
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()
    }

    fun login(email: String, password: String, onError: (String) -> Unit) {
        // The check runs before any network call, so blank input sends no request; HomeTest checks
        // that the request count stays at zero.
        if (email.isBlank() || password.isBlank()) return onError("Enter your email and password")
        viewModelScope.launch {
            // Only the email is trimmed; the password is sent exactly as typed.
            repo.login(email.trim(), password)
                .onSuccess {
                    // The token flow is set last, after the preferences and userId, so any code
                    // that reacts to a new token already finds userId set.
                    prefs.edit().putString("token", it.token).putInt("user_id", it.userId).apply()
                    userId = it.userId
                    _token.value = it.token
                }
                .onFailure { onError(it.message ?: "Sign in failed") }
        }
    }

    // Clears the session and the user's state; MainActivity then returns to Sign in.
    fun forceLogout() {
        // clear() drops every key in the session file, and apply() writes it in the background.
        prefs.edit().clear().apply()
        userId = 0
        _currentUser.value = null
        _wallet.value = WalletInfo()
        _myContests.value = emptyList()
        _token.value = ""
    }

    fun refreshHome() {
        // The current token and userId are passed in, so a load started after forceLogout gets ""
        // and 0.
        viewModelScope.launch { loadHomeEssentials(_token.value, userId) }
    }

    fun applyWalletSnapshot(balance: Double, winnings: Double) {
        // Replaces the whole wallet. A later Home load can overwrite this snapshot.
        _wallet.value = WalletInfo(balance, winnings)
    }

    suspend fun fetchGameHubsOnce() {
        // Fetches only while the list is empty. A failed or empty answer leaves it empty, so the
        // next call tries again. Two loads in HomeTest make one hub request.
        if (_gameHubs.value.isEmpty()) repo.getGameHubs().onSuccess { _gameHubs.value = it }
    }

    fun loadGames(hubId: String?) {
        // Clearing first keeps the previous hub's games off screen while the new list loads. A
        // failure leaves the list empty.
        _games.value = emptyList()
        viewModelScope.launch { repo.getGames(hubId).onSuccess { _games.value = it } }
    }

    fun loadMatches(gameId: String) {
        // Unlike loadGames, the old list stays until the new one arrives, and a failure keeps it.
        viewModelScope.launch { repo.getMatches(gameId, _token.value).onSuccess { _matches.value = it } }
    }

    fun joinMatch(match: Match, inGameName: String, onResult: (String?) -> Unit) {
        // Validated before any request; MatchesTest expects no POST for a blank name.
        if (inGameName.isBlank()) return onResult("Enter your in-game name")
        viewModelScope.launch {
            repo.joinMatch(match.id, _token.value, inGameName.trim())
                // Going back reloads the match list; the Home load brings contests and wallet.
                .onSuccess {
                    refreshHome()
                    // A null result means success; on failure the callback gets the server's
                    // message or a default.
                    onResult(null)
                }
                .onFailure { onResult(it.message ?: "Could not join") }
        }
    }

    fun loadOffers() {
        viewModelScope.launch { repo.getOffers().onSuccess { _offers.value = it } }
    }

    fun loadAppInfo() {
        viewModelScope.launch { repo.getAppInfo().onSuccess { _appInfo.value = it } }
    }

    fun createPaymentOrder(amount: Double, onOrder: (PaymentOrder) -> Unit) {
        viewModelScope.launch {
            // Errors go to a toast rather than to the caller, so onOrder runs only when an order
            // was created.
            repo.createPaymentOrder(_token.value, amount)
                .onSuccess(onOrder)
                .onFailure { showAppToast(it.message ?: "Could not start the payment") }
        }
    }
}
