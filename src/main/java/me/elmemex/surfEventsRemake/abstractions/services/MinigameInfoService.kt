/*
 * Lookups for menus and placeholders: a game's name, description and icon from its config, with
 * fallbacks, and how many more players a running game needs.
 */
package me.elmemex.surfEventsRemake.abstractions.services

import me.elmemex.surfEventsRemake.abstractions.values.MaterialId
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.config.MainConfigPlaceholders
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing

class MinigameInfoService {
    private fun config(id: MinigameId) = Repositories.configRepository.getConfig(id)

    fun getMinigameName(id: MinigameId): String =
        if (MainConfigSettings.EVENT_LIST_DISPLAY_FILENAME) id.value else config(id)?.meta?.name ?: MainConfigPlaceholders.NO_GAME

    fun getMinigameDescription(id: MinigameId): List<String> = config(id)?.meta?.description ?: emptyList()

    /**
     * The "PAPER" fallback here covers a missing config; meta.icon already defaults to PAPER for a
     * missing key.
     */
    fun getMinigameIconMaterial(id: MinigameId) = MaterialId(config(id)?.meta?.icon ?: "PAPER")

    /** Players still needed to reach the minimum; 0 with no game running. */
    fun getRemainingToInitialize(id: MinigameId): Int {
        val game = Repositories.minigameFactoryRepository.getGameRunning(id) ?: return 0
        // Example: minimum 4 with 1 playing gives 3, and 6 playing gives 0.
        return (game.config.settings.minimumPlayers - game.players.playing().size).coerceAtLeast(0)
    }

    /** Players still needed for the warmup to be shortened; 0 with no game running. */
    fun getRemainingToStart(id: MinigameId): Int {
        val game = Repositories.minigameFactoryRepository.getGameRunning(id) ?: return 0
        // When skip-to-starting-with is missing, the default Int.MAX_VALUE makes this a very large
        // number.
        return (game.config.settings.skipToStartingWith - game.players.playing().size).coerceAtLeast(0)
    }
}
