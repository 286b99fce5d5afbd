/*
 * Runs the checks in order: the game has a config, is not already running, can be created, and
 * agrees to load. The first check that fails sends its message and stops. On success the game is
 * registered as running and then loaded, which starts its warmup. The sender is told, and when
 * announcements are on, online players in the broadcast worlds are told too.
 */
package me.elmemex.surfEventsRemake.abstractions.usecases.factory

import me.elmemex.surfEventsRemake.abstractions.entities.SenderEntity
import me.elmemex.surfEventsRemake.abstractions.services.MinigameFactoryService
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services

/** Loads a game from its config and answers the sender; nothing is loaded on a refusal. */
class LoadMinigameUseCase {
    /**
     * One factory is kept per use case and reused for every game this use case loads.
     */
    private val factoryService = MinigameFactoryService()

    operator fun invoke(id: MinigameId, sender: SenderEntity) {
        val factory = Repositories.minigameFactoryRepository
        if (Repositories.configRepository.getConfig(id) == null)
            return sender.sendMessage(placeholders(MainConfigMessages.GAME_NOT_FOUND, "game" to id.value))
        // At most one running instance per id; a second load is refused until unload has removed
        // the first.
        if (factory.getGameRunning(id) != null)
            return sender.sendMessage(placeholders(MainConfigMessages.GAME_ALREADY_RUNNING, "game" to id.value))
        val game = factoryService.create(id)
        if (game == null || !game.canGameLoad())
            return sender.sendMessage(placeholders(MainConfigMessages.GAME_CANNOT_LOAD, "game" to id.value))
        // Registered before load, so the game is already listed as running when its warmup timer
        // starts.
        factory.add(game)
        game.load()
        // The announced name follows EVENT_LIST_DISPLAY_FILENAME, so it is either the folder id or
        // meta.name.
        val name = Services.minigameInfoService.getMinigameName(id)
        sender.sendMessage(placeholders(MainConfigMessages.GAME_LOADED, "game" to name))
        if (!MainConfigSettings.ANNOUNCE_GAMES) return
        Services.playerProvider.onlinePlayers
            .filter { MainConfigSettings.BROADCAST_WORLDS.isEmpty() || it.location.world in MainConfigSettings.BROADCAST_WORLDS }
            .forEach { it.sendMessage(placeholders(MainConfigMessages.GAME_ANNOUNCE, "game" to name, "id" to id.value)) }
    }
}
