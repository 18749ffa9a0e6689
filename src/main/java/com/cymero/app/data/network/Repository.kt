/*
 * Talks to the API server on the api_base_url setting. Every call returns a Result; a refused call
 * fails with the server's "message", so its words reach the screens and rules that read them.
 */
package com.cymero.app.data.network

import android.content.Context
import com.cymero.app.R
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each Repository builds its own Retrofit client. Retrofit's baseUrl rejects a URL whose path does
 * not end in "/", so such an api_base_url setting fails here at construction.
 */
class Repository(context: Context) {
    /**
     * The naming policy maps Kotlin fields to and from snake_case, for example userId ↔ user_id.
     * Map request bodies are not renamed, which is why their keys are written in snake_case by
     * hand.
     */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val api = Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(ApiService::class.java)

    /**
     * The block runs with the ApiService as its receiver. A non-2xx reply becomes a failure
     * carrying the server's "message". For example, {"message":"Match is full"} fails with "Match
     * is full". A body that is not JSON, or has no such key, falls back to the HTTP status
     * message. Any other exception, such as a network error, is returned as it is.
     */
    private suspend fun <T> call(block: suspend ApiService.() -> T): Result<T> = try {
        Result.success(api.block())
    } catch (e: HttpException) {
        // string() consumes the error body, so it can be read only once. It is parsed straight
        // after.
        val body = e.response()?.errorBody()?.string()
        val message = runCatching { gson.fromJson(body, JsonObject::class.java).get("message").asString }.getOrNull()
        Result.failure(Exception(message ?: e.message()))
    } catch (e: Exception) {
        Result.failure(e)
    }

    private fun bearer(token: String) = "Bearer $token"

    suspend fun login(email: String, password: String) = call { login(mapOf("email" to email, "password" to password)) }
    suspend fun getProfile(userId: Int, token: String) = call { profile(userId, bearer(token)) }
    suspend fun getWallet(token: String) = call { wallet(bearer(token)) }
    suspend fun getGameHubs() = call { gameHubs() }
    suspend fun getGames(hubId: String?) = call { if (hubId == null) games() else hubGames(hubId) }
    /**
     * The mapping runs inside call, so an exception thrown while mapping is also returned as a
     * failure instead of escaping.
     */
    suspend fun getMatches(gameId: String, token: String) = call { matches(gameId, bearer(token)).map { it.toMatch() } }
    suspend fun getMyContests(token: String) = call { myContests(bearer(token)).map { it.toMatch() } }
    suspend fun joinMatch(matchId: String, token: String, inGameName: String) =
        call { join(matchId, bearer(token), mapOf("in_game_name" to inGameName)).toMatch() }
    suspend fun getHomeBanners() = call { banners() }
    suspend fun getAnnouncements() = call { announcements() }
    suspend fun getOffers() = call { offers() }
    suspend fun getAppInfo() = call { appInfo() }
    suspend fun createPaymentOrder(token: String, amount: Double) = call { createOrder(bearer(token), mapOf("amount" to amount)) }
}
