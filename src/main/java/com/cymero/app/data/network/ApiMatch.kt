/*
 * Holds one match record as Gson maps it from a JSON response, each property bound by
 * @SerializedName to its snake_case key. Besides schedule, prizes, fees and player counts, it
 * carries room credentials, media links, the current user's join state and in-game names, and
 * optional lists of participants and taken slot numbers.
 */
package com.cymero.app.data.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson uses; keys
 * missing from the JSON keep these values, e.g. an absent "status" stays "UPCOMING" and an absent
 * "room_id" stays null.
 */
data class ApiMatch(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("game_id") val gameId: Int = 0,
    @SerializedName("game_name") val gameName: String = "",
    @SerializedName("event_name") val eventName: String = "",
    @SerializedName("match_schedule") val matchSchedule: String = "",
    @SerializedName("total_players") val totalPlayers: Int = 0,
    @SerializedName("joined_players") val joinedPlayers: Int = 0,
    @SerializedName("win_prize") val winPrize: Double = 0.0,
    @SerializedName("entry_fee") val entryFee: Double = 0.0,
    @SerializedName("per_kill_prize") val perKillPrize: Double = 0.0,
    @SerializedName("match_type") val matchType: String = "Paid",
    @SerializedName("match_mode") val matchMode: String = "Solo",
    @SerializedName("status") val status: String = "UPCOMING",
    @SerializedName("room_id") val roomId: String? = null,
    @SerializedName("room_password") val roomPassword: String? = null,
    @SerializedName("map_type") val mapType: String? = null,
    @SerializedName("youtube_url") val youtubeUrl: String? = null,
    @SerializedName("banner_image_url") val bannerImageUrl: String? = null,
    @SerializedName("result_note") val resultNote: String? = null,
    @SerializedName("is_joined") val isJoined: Boolean = false,
    @SerializedName("my_in_game_name") val myInGameName: String? = null,
    @SerializedName("saved_in_game_name") val savedInGameName: String? = null,
    @SerializedName("participants") val participants: List<ApiMatchParticipant>? = null,
    @SerializedName("taken_slots") val takenSlots: List<Int>? = null,
    @SerializedName("version_type") val versionType: String? = null,
    @SerializedName("rules_text") val rulesText: String = "",
    @SerializedName("prize_distribution") val prizeDistribution: String? = null
)
