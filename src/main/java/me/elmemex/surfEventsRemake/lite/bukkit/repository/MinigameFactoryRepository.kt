/*
 * Keeps the running games by id and each player's current game id in two in-memory maps that
 * change independently. Removing a game leaves players' entries in place, and GameListener treats
 * an entry whose game is gone as no game.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.repository

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.MinigameConfig
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories

/** The running games and the game each player is in. */
class MinigameFactoryRepository {
    /**
     * Insertion-ordered, so getGamesRunning lists games in the order they were first added; adding
     * an id already present replaces that game in place.
     */
    private val running = linkedMapOf<MinigameId, SurfEventsMinigame>()
    private val currentGames = mutableMapOf<UUID, MinigameId>()

    val configs: Map<MinigameId, MinigameConfig> get() = Repositories.configRepository.configs

    fun getGameRunning(id: MinigameId) = running[id]

    fun getGamesRunning() = running.values.toList()

    fun add(game: SurfEventsMinigame) {
        running[game.id] = game
    }

    fun remove(id: MinigameId) {
        running.remove(id)
    }

    fun getPlayerCurrentGame(uuid: UUID) = currentGames[uuid]

    fun setPlayerCurrentGame(uuid: UUID, id: MinigameId?) {
        // A null id removes the player's entry instead of storing null.
        if (id == null) currentGames.remove(uuid) else currentGames[uuid] = id
    }

    fun isSchedulerEnabled() = MainConfigSettings.SCHEDULE_ENABLED
}
