/*
 * The app's data as the server sends it; Gson fills these straight from snake_case JSON, and every
 * field has a default so that a missing key keeps it.
 */
package com.cymero.app.data.model

data class User(
    val id: Int = 0,
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val isBanned: Boolean = false,
    val banReason: String? = null,
)

data class WalletInfo(val balance: Double = 0.0, val winnings: Double = 0.0)

data class GameHub(val id: String = "", val name: String = "")

data class Game(val id: String = "", val name: String = "")

data class HomeBanner(val imageUrl: String = "", val title: String = "", val linkUrl: String = "")

data class Announcement(val title: String = "", val message: String = "")

data class Offer(val title: String = "", val description: String = "", val linkUrl: String = "")

data class AppDeveloperInfo(val visible: Boolean = false, val name: String = "", val details: String = "")

data class MatchParticipant(val slot: Int = 0, val inGameName: String = "", val kills: Int = 0, val winnings: Double = 0.0)

enum class MatchStatus { UPCOMING, LIVE, COMPLETED, CANCELLED }
