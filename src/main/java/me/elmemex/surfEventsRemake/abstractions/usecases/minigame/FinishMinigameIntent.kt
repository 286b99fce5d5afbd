/*
 * Closed set of finish outcomes a caller can pass: no winner, one winning player, or a winning
 * team, where the team itself may be null.
 */
package me.elmemex.surfEventsRemake.abstractions.usecases.minigame

import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.GameTeam

sealed class FinishMinigameIntent {
    object NoWinners : FinishMinigameIntent()

    data class SoloPlayer(val player: PlayerEntity) : FinishMinigameIntent()

    data class TeamWinner(val team: GameTeam?) : FinishMinigameIntent()
}
