/*
 * Runs the closing sequence of a running minigame and then hands control back through a callback.
 * start re-fetches the game, runs startActions right away, then schedules onFinish after the
 * configured finishing time and registers that delayed task with the game under COUNTDOWN.
 * startActions does some steps at once (music, boss bar title, optional fireworks) and pushes the
 * player-facing steps into a block that runs one tick later. Each method looks the game up again
 * by id and returns quietly if it is no longer running.
 */
package me.elmemex.surfEventsRemake.application.tasks

import me.elmemex.surfEventsRemake.abstractions.COUNTDOWN
import me.elmemex.surfEventsRemake.abstractions.entities.LocationEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.abstractions.enums.GamemodeType
import me.elmemex.surfEventsRemake.abstractions.features.MusicId
import me.elmemex.surfEventsRemake.abstractions.repository.participants
import me.elmemex.surfEventsRemake.abstractions.sealed.GameEntityType
import me.elmemex.surfEventsRemake.abstractions.sealed.firework.FireworkEffects
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Adapters
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.utils.spectating
import org.bukkit.Color

class FinishingPhaseTask {
    private val schedulerManager = Managers.schedulerManager
    private val audioManager = Managers.audioAdapter

    /**
     * Holds the delayed finish task created by start; a second call to start overwrites it.
     */
    private var task: ScheduledTaskEntity? = null

    /**
     * If no running game matches gameId, nothing is scheduled and onFinish is never called. The
     * finishing actions are set up before the delay starts.
     */
    fun start(gameId: MinigameId, winners: Set<PlayerEntity>,onFinish: () -> Unit) {
        val game = Repositories.minigameFactoryRepository
            .getGameRunning(gameId) ?: return

        val time = game.config.finishingPhase.time

        startActions(gameId,winners)

        // The configured time is multiplied by 20 to get ticks, so a time of 10 gives a 200-tick
        // delay before onFinish runs.
        task = schedulerManager.runLater(time * 20L) {
            onFinish()
        }
        // The non-null assertion cannot fail because task was assigned on the line above.
        game.tasks.triggerTask(COUNTDOWN, task!!)
    }

    private fun startActions(gameId: MinigameId, winners: Set<PlayerEntity>) {
        Services.loggerService.testing("[FinishingPhase] Starting actions for gameId=$gameId")

        val game = Repositories.minigameFactoryRepository
            .getGameRunning(gameId)

        if (game == null) {
            Services.loggerService.testing("[FinishingPhase] Game not found, aborting.")
            return
        }

        // Custom music goes through the game's features service as a MusicId. Otherwise the same
        // music string is sent as an audio effect to each participant by UUID.
        if (game.config.finishingPhase.playMusic) {
            val music = game.config.finishingPhase.music
            Services.loggerService.testing("[FinishingPhase] Playing music: $music")

            if (game.config.finishingPhase.isCustomMusic) {
                Services.loggerService.testing("[FinishingPhase] Running custom music")
                game.featuresService.runCustomMusic(gameId, MusicId(music))
            } else {
                Services.loggerService.testing("[FinishingPhase] Playing regular music for all players")
                game.players.participants().forEach { player ->
                    Services.loggerService.testing("[FinishingPhase] Sending audio to ${player.player.name}")
                    audioManager.sendAudioEffect(player.player.uuid, music)
                }
            }
        }

        game.featuresService.bossBar().updateBossBarTitle(game.config.finishingPhase.bossBarText)

        Services.loggerService.testing("[FinishingPhase] Scheduling next tick commands")

        // Everything in this block runs one tick later and reads the game captured above. Its
        // order is: player commands, global commands, the broadcast, winner titles, the spectator
        // game mode, then inventory, teleport and flight.
        Managers.schedulerManager.runNextTick {
            Services.loggerService.testing("[FinishingPhase] Executing next tick actions")

            val playerCommands = game.config.finishingPhase.commandsOnFinish
            val globalCommands = game.config.finishingPhase.globalCommandsOnFinish

            // Every player command runs once per participant, so 3 participants and 2 commands
            // give 6 executions.
            game.players.participants().forEach { player ->
                playerCommands.forEach {
                    Services.loggerService.testing("[FinishingPhase] Executing player command '$it' for ${player.player.name}")
                    Managers.commandManager.executeForPlayer(it, player.player)
                }
            }

            globalCommands.forEach {
                Services.loggerService.testing("[FinishingPhase] Executing global command '$it'")
                Managers.commandManager.executeGlobal(it)
            }

            Services.loggerService.testing("[FinishingPhase] Broadcasting finishing message")
            Services.messagingService.broadcastToMinigame(
                game.config.finishingPhase.message,
                gameId
            )

            Services.loggerService.testing("[FinishingPhase] Sending winner titles")
            winners.forEach { winner ->
                Services.loggerService.testing("[FinishingPhase] Sending title to winner ${winner.name}")
                Managers.titleManager.sendTitle(
                    winner,
                    game.config.finishingPhase.winnerTitle,
                    game.config.finishingPhase.winnerSubTitle
                )
            }

            // Only players returned by spectating() are switched to SURVIVAL. The teleport loop
            // below walks participants(), so spectators are not moved by it.
            if (game.config.finishingPhase.changeSpectatorsGameMode) {
                Services.loggerService.testing("[FinishingPhase] Changing spectators gamemode to SURVIVAL")
                game.players.spectating().forEach { spectator ->
                    Services.loggerService.testing("[FinishingPhase] Changing gamemode for spectator ${spectator.player.name}")
                    spectator.player.gameMode = GamemodeType.SURVIVAL
                }
            }

            Services.loggerService.testing("[FinishingPhase] Teleporting players to finishing location")

            // The inventory is cleared before each participant is teleported to the finishing
            // entrance.
            game.players.participants().forEach { player ->
                player.player.clearInventory()

                Services.loggerService.testing("[FinishingPhase] Teleporting ${player.player.name}")
                player.player.teleport(
                    game.config.finishingPhase.entrance
                )

                if (game.config.finishingPhase.allowFlight) {
                    Services.loggerService.testing("[FinishingPhase] Enabling flight for ${player.player.name}")
                    player.player.setFlyingState(true)
                }
            }
        }

        // Fireworks start in the current tick, before the deferred block above has run.
        if (game.config.finishingPhase.triggerFireworks) {
            val locations = game.config.finishingPhase.fireworkLocations
            Services.loggerService.testing("[FinishingPhase] Triggering fireworks at ${locations.size} locations")
            triggerFireworks(locations , gameId)
        }

        Services.loggerService.testing("[FinishingPhase] Actions completed setup for gameId=$gameId")
    }



    /**
     * Starts a repeating task with no initial delay and a 10-tick period. Each run spawns one
     * firework at a location picked at random from the list. An empty list makes random() throw
     * inside the task.
     */
    private fun triggerFireworks(locations:List<LocationEntity>, gameId: MinigameId) {
        val game = Repositories.minigameFactoryRepository.getGameRunning(gameId) ?: return

        val task = Managers.schedulerManager.runRepeating(0,10) {
            val location = locations.random()
            // The colors and flags are fixed here and are not read from the finishing-phase
            // config.
            val effects = FireworkEffects(setOf(Color.RED, Color.GREEN, Color.BLUE), Color.GREEN, false, true)
            Adapters.entity.spawnEntity(GameEntityType.FireWork(effects,1), location)
        }

        // The repeating task is handed to the game's task holder under FireworksTask. Nothing in
        // this class cancels it.
        game.tasks.triggerTask(FireworksTask, task)
    }
}
