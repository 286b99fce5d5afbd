/*
 * Forwards an elimination to the game the factory repository reports as running under the given
 * id.
 */
package me.elmemex.surfEventsRemake.abstractions.usecases.minigame

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.enums.EliminationType
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories

class EliminationUseCase {
    operator fun invoke(uuid: UUID, type: EliminationType, gameId: String) {
        // A null result skips the call silently, and the same id string is passed on to the game
        // unchanged.
        Repositories.minigameFactoryRepository.getGameRunning(MinigameId(gameId))?.eliminatePlayer(uuid, type, gameId)
    }
}
