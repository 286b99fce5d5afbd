/*
 * Contract for joining a player to a game; the command handler calls it with the raw game name
 * typed after join.
 */
package me.elmemex.surfEventsRemake.abstractions.usecases.minigame

import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity

interface HandlePlayerJoinMinigameUseCase {
    operator fun invoke(player: PlayerEntity, gameId: String)
}
