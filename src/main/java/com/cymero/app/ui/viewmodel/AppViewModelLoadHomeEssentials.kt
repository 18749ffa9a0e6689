/*
 * Loads the home screen's data as six concurrent child coroutines of one scope, and returns only
 * after all of them finish. Each load writes its result into view model state only on success.
 * Profile and wallet loads are skipped without a token and a positive user id. An exception thrown
 * by one child cancels the rest.
 */
package com.cymero.app.ui.viewmodel

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun AppViewModel.loadHomeEssentials(token: String, userId: Int) {
    coroutineScope {
        val profile = async {
                if (token.isEmpty() || userId <= 0) return@async
                repo.getProfile(userId, token)
                    .onSuccess { user ->
                        if (user.isBanned && shouldEnforceBanChecks()) {
                            // For a banned user with checks on, a non-blank ban reason is shown,
                            // or else the default text, and the user is never stored.
                            showAppToast(
                                user.banReason?.takeIf { it.isNotBlank() } ?: "Your account has been banned."
                            )
                            forceLogout()
                        } else {
                            _currentUser.value = user
                        }
                    }
                    .onFailure { e ->
                        if (shouldEnforceBanChecks() &&
                            e.message?.contains("banned", ignoreCase = true) == true) {
                            // Only failure messages containing "banned", in any case, log out, and
                            // the non-null assertion relies on that match.
                            showAppToast(e.message!!)
                            forceLogout()
                        }
                    }
            }
        val wallet = async {
                if (token.isEmpty() || userId <= 0) return@async
                repo.getWallet(token).onSuccess { walletInfo ->
                    applyWalletSnapshot(walletInfo.balance, walletInfo.winnings)
                }
            }
        val hubs = async {
                fetchGameHubsOnce()
            }
        val banners = async {
                // Banners and announcements load even without a token.
                repo.getHomeBanners().onSuccess { _homeBanners.value = it }
            }
        val announcements = async {
                repo.getAnnouncements().onSuccess { _announcements.value = it }
            }
        val contests = async {
                // Contests need only a token, so they load even when userId is zero or negative.
                if (token.isEmpty()) return@async
                repo.getMyContests(token).onSuccess { _myContests.value = it }
            }
        // All loads run concurrently; wait for each in launch order.
        profile.await()
        wallet.await()
        hubs.await()
        banners.await()
        announcements.await()
        contests.await()
    }
}
