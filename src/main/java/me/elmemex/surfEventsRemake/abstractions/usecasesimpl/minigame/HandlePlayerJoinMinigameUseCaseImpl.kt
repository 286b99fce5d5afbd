/*
 * Handles a player's request to join a running minigame by id, running a chain of guards that each
 * stop at the first failure, mostly with a message to the player. The checks go in this order:
 * game running, permission, empty inventory if configured, the cancellable
 * AttemptPlayerJoinMinigameEvent, not already in a game, game not started, capacity, and no
 * snapshot already on file. The scheduler call then saves an inventory snapshot, and its onFinish
 * step does the real join. That step records the current game, moves and resets the player, saves
 * them as ACTIVE, runs the join commands, broadcasts the join and may shorten a warmup timer.
 */
package me.elmemex.surfEventsRemake.abstractions.usecasesimpl.minigame

import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.entities.contains
import me.elmemex.surfEventsRemake.abstractions.enums.GamemodeType
import me.elmemex.surfEventsRemake.abstractions.enums.MinigameState
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState
import me.elmemex.surfEventsRemake.abstractions.usecases.minigame.HandlePlayerJoinMinigameUseCase
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.ALREADY_INGAME
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.ALREADY_STARTED
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.EVENT_FULL
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.INVENTORY_ERROR
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.INVENTORY_REQUIRED_EMPTY
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.NO_EVENT_RUNNING
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.NO_PERMISSION_JOIN
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.PLAYER_JOIN
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages.TOO_FAST
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.listener.usecases.AttemptPlayerJoinMinigameEvent
import me.elmemex.surfEventsRemake.lite.bukkit.utils.inventoryToMap
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing

import org.bukkit.Bukkit
import org.bukkit.Material

class HandlePlayerJoinMinigameUseCaseImpl : HandlePlayerJoinMinigameUseCase {
    /**
     * gameId is the raw id string; it is wrapped in MinigameId for lookups, and passed unwrapped
     * to the event and the broadcast.
     */
    override fun invoke(player: PlayerEntity, gameId: String) {
        val msg = Services.messagingService
        val savedInvs = Repositories.playerSnapshotRepository
        val schedulerService = Managers.schedulerManager
        val games = Repositories.minigameFactoryRepository
        val cmds = Managers.commandManager
        val logger = Services.loggerService
        val game = games.getGameRunning(MinigameId(gameId))

        // With no running game for this id nothing else is checked; this message goes through the
        // messaging service, not to the player directly.
        if(game == null) {
            logger.testing("No game running. Player ${player.name} can't join")
            return msg.sendMessage(NO_EVENT_RUNNING, player)
        }

        if (!player.hasPermission("surfevents.event.play")) {
            return player.sendMessage(NO_PERMISSION_JOIN)
        }

        if(MainConfigSettings.REQUIRE_EMPTY_INVENTORY){
            logger.testing("Inventory must be empty, checking")
            // Only slots whose item type is not AIR count, so an inventory map holding only AIR
            // entries passes.
            if (inventoryToMap(player).filter{it.value.type != Material.AIR}.isNotEmpty()) {
                logger.testing("Inventory for player ${player.name} is not empty.")
                return player.sendMessage(INVENTORY_REQUIRED_EMPTY)
            }
        }

        // The event fires only after the permission and inventory checks pass; a listener that
        // cancels it ends the join without any message from this method.
        val event = AttemptPlayerJoinMinigameEvent(gameId, player.uuid, null)
        Bukkit.getPluginManager().callEvent(event)
        if (event.isCancelled) {
            logger.testing("Join cancelled for ${player.uuid}")
            return
        }

        // Two checks refuse with ALREADY_INGAME: a current game already recorded for this uuid in
        // any game, and then the player already being among this game's playing players.
        if (games.getPlayerCurrentGame(player.uuid) != null) {
            return player.sendMessage(ALREADY_INGAME)
        }

        if(game.players.playing().contains(player))
            return player.sendMessage(ALREADY_INGAME)

        // Only these four states refuse the join; a game in WARMUP, for example, still accepts
        // players and may be quick-started in onFinish.
        if (game.state == MinigameState.RUNNING || game.state == MinigameState.FINISHING || game.state == MinigameState.CANCELLING || game.state == MinigameState.COUNTDOWN)
            return player.sendMessage(ALREADY_STARTED)

        // Example: with maximumPlayers 10, ten playing players make the next join fail with
        // EVENT_FULL, while nine let it through.
        if(game.config.settings.limitPlayers){
            val maximumPlayers = game.config.settings.maximumPlayers
            // Counts only the players still playing, and refuses at or above the maximum.
            if(game.players.playing().size >= maximumPlayers){
                player.sendMessage(EVENT_FULL)
                logger.testing("${player.name} could not join because event is full")
                return
            }
        }

        // If a snapshot for this uuid is already stored on file, the join is refused with
        // INVENTORY_ERROR rather than saving another snapshot.
        if(savedInvs.isSnapshotSavedOnFile(player.uuid))
            return msg.sendMessage(INVENTORY_ERROR, player)

        logger.testing("Attempting to make player $player join game")
        // The guard is keyed by the player's uuid, and when it refuses, the player gets TOO_FAST.
        // The snapshot save is passed as the task and every join step sits in onFinish, which is
        // why capacity is checked a second time there.
        schedulerService.runGuardedAsyncThenSync(
            uuid = player.uuid,
            onGuardFail = { msg.sendMessage(TOO_FAST, player) },
            task = { savedInvs.savePlayerSnapshot(player) },
            onFinish = {
                // Another join of the same tick may have filled the game since the check above.
                if (game.config.settings.limitPlayers && game.players.playing().size >= game.config.settings.maximumPlayers) {
                    // The snapshot saved by the task is restored because the player does not join
                    // after all.
                    savedInvs.restore(player)
                    return@runGuardedAsyncThenSync player.sendMessage(EVENT_FULL)
                }
                games.setPlayerCurrentGame(player.uuid, MinigameId(gameId))

                if(MainConfigSettings.CLEAR_ITEMS_ON_JOIN)
                    player.clearInventory()

                logger.testing("Player ${player.name} is joining the new game")
                player.teleport(game.config.locations.lobby)
                player.setFlyingState(false)
                player.sendMessage(game.config.getString("messages.join"))
                player.gameMode = GamemodeType.SURVIVAL

                if (MainConfigSettings.CLEAR_POTION_EFFECTS)
                    player.clearPotionEffects()

                game.playerRepository.save(player, PlayerState.ACTIVE)

                //Load features to player
                game.featuresService.addListenerToGameFeatures(player)

                // Launch perform on join commands
                game.config.commands.onJoin.forEach { cmd -> cmds.executeForPlayer(cmd, player) }

                game.onPlayerJoin(MinigamePlayer(player, PlayerState.ACTIVE))

                msg.broadcastToMinigame(placeholders(PLAYER_JOIN, "player" to player.name), gameId)

                player.restoreMaxHealth()
                player.food = 20
                //Attempt to quick start game if on warmup status

                if (game.state == MinigameState.WARMUP){

                    val currentPlayerCount = game.players.playing().size
                    val quickStartThreshold = game.config.settings.skipToStartingWith
                    val startingTimerDelay = game.config.settings.startingTimeDelay

                    val remainingTime = game.time

                    // This can only shorten the timer. Example: with skipToStartingWith 8 and
                    // startingTimeDelay 10, an eighth player joining at time 45 sets the timer to
                    // 10; at time 7 the timer stays as it is, because 7 is not above the delay.
                    if (currentPlayerCount >= quickStartThreshold && remainingTime > startingTimerDelay){
                        logger.testing("[Warmup] Skip threshold reached ($currentPlayerCount >= $quickStartThreshold), shortening timer to $startingTimerDelay")
                        game.updateTimer(startingTimerDelay)
                    }
                }
            }
        )
    }
}
