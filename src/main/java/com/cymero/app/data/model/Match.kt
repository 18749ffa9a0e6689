/*
 * Holds one match's schedule, slot counts, prize and fee amounts, room details, status and
 * joined-player data as an immutable value, with a default for every field.
 */
package com.cymero.app.data.model

/**
 * Because every parameter has a default, a no-argument constructor exists. The generated equals
 * and copy work on all fields, the participant and slot lists included, so changes produce new
 * instances.
 */
data class Match(
    val id: String = "",
    val gameId: String = "",
    val gameName: String = "",
    val eventName: String = "",
    val matchSchedule: String = "",
    val totalPlayers: Int = 0,
    val joinedPlayers: Int = 0,
    val winPrize: Double = 0.0,
    val entryFee: Double = 0.0,
    val matchType: String = "Paid",
    val matchMode: String = "Solo",
    val status: MatchStatus = MatchStatus.UPCOMING,
    val roomId: String = "",
    val roomPassword: String = "",
    val mapType: String = "",
    val perKillPrize: Double = 0.0,
    val youtubeUrl: String = "",
    val bannerImageUrl: String = "",
    val resultNote: String = "",
    val isJoined: Boolean = false,
    val myInGameName: String = "",
    val participants: List<MatchParticipant> = emptyList(),
    // Taken slot positions
    val takenSlots: List<Int> = emptyList(),
    val versionType: String = "TPP",
    val rulesText: String = "",
    val prizeDistribution: String = "",
)
