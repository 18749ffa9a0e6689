/*
 * The API server's endpoints as Retrofit calls, the small response types they need, and the
 * mapping from ApiMatch to the app's Match.
 */
package com.cymero.app.data.network

import com.cymero.app.data.model.Announcement
import com.cymero.app.data.model.AppDeveloperInfo
import com.cymero.app.data.model.Game
import com.cymero.app.data.model.GameHub
import com.cymero.app.data.model.HomeBanner
import com.cymero.app.data.model.Match
import com.cymero.app.data.model.MatchParticipant
import com.cymero.app.data.model.MatchStatus
import com.cymero.app.data.model.Offer
import com.cymero.app.data.model.User
import com.cymero.app.data.model.WalletInfo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Paths resolve against the base URL set in Repository. Endpoints with an Authorization header
 * receive the "Bearer …" string that Repository builds. The others are sent with no credentials.
 */
interface ApiService {
    /**
     * Gson writes the map as a JSON object with the keys exactly as given: {"email": …,
     * "password": …}.
     */
    @POST("api/login") suspend fun login(@Body body: Map<String, String>): LoginResponse
    /**
     * This is the only endpoint that takes the user id in its path. The id comes from
     * LoginResponse.userId.
     */
    @GET("api/users/{id}") suspend fun profile(@Path("id") id: Int, @Header("Authorization") auth: String): User
    @GET("api/wallet") suspend fun wallet(@Header("Authorization") auth: String): WalletInfo
    @GET("api/game-hubs") suspend fun gameHubs(): List<GameHub>
    @GET("api/game-hubs/{id}/games") suspend fun hubGames(@Path("id") hubId: String): List<Game>
    @GET("api/games") suspend fun games(): List<Game>
    /**
     * Match lists arrive as ApiMatch. Repository maps each element with toMatch before any screen
     * sees it.
     */
    @GET("api/games/{id}/matches")
    suspend fun matches(@Path("id") gameId: String, @Header("Authorization") auth: String): List<ApiMatch>
    @GET("api/my-contests") suspend fun myContests(@Header("Authorization") auth: String): List<ApiMatch>
    /**
     * The body carries the in-game name under the literal key "in_game_name". The server answers
     * with the updated match.
     */
    @POST("api/matches/{id}/join")
    suspend fun join(@Path("id") matchId: String, @Header("Authorization") auth: String, @Body body: Map<String, String>): ApiMatch
    @GET("api/banners") suspend fun banners(): List<HomeBanner>
    @GET("api/announcements") suspend fun announcements(): List<Announcement>
    @GET("api/offers") suspend fun offers(): List<Offer>
    @GET("api/app-info") suspend fun appInfo(): AppInfo
    /**
     * The body is {"amount": value}, with the amount sent as a JSON number.
     */
    @POST("api/payments/orders")
    suspend fun createOrder(@Header("Authorization") auth: String, @Body body: Map<String, Double>): PaymentOrder
}

/**
 * Under the repository's naming policy, userId is read from "user_id". A response missing either
 * key keeps the default.
 */
data class LoginResponse(val token: String = "", val userId: Int = 0)

/**
 * These fields are read from privacy_policy, terms, support and developer. They supply the text
 * for the profile's Privacy, Terms, Support and Developer pages.
 */
data class AppInfo(
    val privacyPolicy: String = "",
    val terms: String = "",
    val support: String = "",
    val developer: AppDeveloperInfo = AppDeveloperInfo(),
)

/**
 * order_id and payment_url are read from the response. The wallet screen opens paymentUrl in the
 * payment activity and passes orderId along with it.
 */
data class PaymentOrder(val orderId: String = "", val paymentUrl: String = "")

// Its snake_case keys come from the repository's Gson naming policy.
data class ApiMatchParticipant(val slot: Int = 0, val inGameName: String? = null, val kills: Int = 0, val winnings: Double = 0.0)

// Nulls become the Match defaults; an unknown status counts as UPCOMING.
fun ApiMatch.toMatch() = Match(
    id = id.toString(),
    gameId = gameId.toString(),
    gameName = gameName,
    eventName = eventName,
    matchSchedule = matchSchedule,
    totalPlayers = totalPlayers,
    joinedPlayers = joinedPlayers,
    winPrize = winPrize,
    entryFee = entryFee,
    matchType = matchType,
    matchMode = matchMode,
    status = MatchStatus.entries.firstOrNull { it.name.equals(status, ignoreCase = true) } ?: MatchStatus.UPCOMING,
    roomId = roomId ?: "",
    roomPassword = roomPassword ?: "",
    mapType = mapType ?: "",
    perKillPrize = perKillPrize,
    youtubeUrl = youtubeUrl ?: "",
    bannerImageUrl = bannerImageUrl ?: "",
    resultNote = resultNote ?: "",
    isJoined = isJoined,
    myInGameName = myInGameName ?: savedInGameName ?: "",
    participants = participants?.map { MatchParticipant(it.slot, it.inGameName ?: "", it.kills, it.winnings) } ?: emptyList(),
    takenSlots = takenSlots ?: emptyList(),
    versionType = versionType ?: "TPP",
    rulesText = rulesText,
    prizeDistribution = prizeDistribution ?: "",
)
