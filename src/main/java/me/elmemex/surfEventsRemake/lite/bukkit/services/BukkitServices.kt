/*
 * Platform services: chat to one player or to a running game's present players, debug and error
 * logging with dated log files, and online-player lookups as PlayerEntity.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.services

import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.logging.Logger
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toPlayerEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.utils.present
import org.bukkit.Bukkit

class MessagingService {
    fun sendMessage(message: String, player: PlayerEntity) = player.sendMessage(message)

    /** To every player of the game who has not left it. */
    fun broadcastToMinigame(message: String, gameId: MinigameId) {
        // A game id that is not running sends nothing; players in state LEFT are skipped through
        // present().
        Repositories.minigameFactoryRepository.getGameRunning(gameId)?.players
            ?.present()
            ?.forEach { it.player.sendMessage(message) }
    }

    fun broadcastToMinigame(message: String, gameId: String) = broadcastToMinigame(message, MinigameId(gameId))
}

/** Debug lines go to the console and `logs/<date>.log` with `debug-messages`; errors always. */
class LoggerService(private val logger: Logger, private val folder: File) {
    fun testing(message: String) {
        if (!MainConfigSettings.DEBUG_MESSAGES) return
        logger.info("[Debug] $message")
        folder.mkdirs()
        // Each day gets its own file named in LocalDate's ISO form, and each line is appended with
        // a timestamp.
        File(folder, "${LocalDate.now()}.log").appendText("${LocalDateTime.now()} $message\n")
    }

    fun error(message: String) = logger.severe(message)

    /** Deletes log files dated more than seven days ago. */
    fun checkToDeleteFiles() {
        // A file dated exactly seven days back is kept; files eight or more days old are deleted.
        val oldest = LocalDate.now().minusDays(7)
        folder.listFiles()?.forEach { file ->
            val date = runCatching { LocalDate.parse(file.nameWithoutExtension) }.getOrNull() ?: return@forEach
            if (date.isBefore(oldest)) file.delete()
        }
    }
}

class PlayerProvider {
    /**
     * A new list of wrappers is built on each read.
     */
    val onlinePlayers: List<PlayerEntity> get() = Bukkit.getOnlinePlayers().map { it.toPlayerEntity() }

    fun getOnlinePlayerByName(name: String) = Bukkit.getPlayerExact(name)?.toPlayerEntity()
}
