/*
 * Shared lifecycle of every game type. GameTasks keeps one scheduled task per key.
 * SurfEventsMinigame runs each phase on a repeating one-second timer stored under the COUNTDOWN
 * key, so starting the next phase's timer cancels the previous one. Subclasses supply the rules
 * and hooks, while load, eliminatePlayer, removePlayer, finishGame and unload are called from
 * outside and lead to those hooks, the game's player repository, the feature service and the
 * global repositories. finishGame hands over to FinishingPhaseTask, which ends in unload. unload
 * cancels the tasks, unregisters the listeners and restores the players.
 */
package me.elmemex.surfEventsRemake.abstractions.entities

import java.util.UUID
import java.util.concurrent.CompletableFuture
import me.elmemex.surfEventsRemake.SurfEventsRemake
import me.elmemex.surfEventsRemake.abstractions.COUNTDOWN
import me.elmemex.surfEventsRemake.abstractions.enums.EliminationType
import me.elmemex.surfEventsRemake.abstractions.enums.GamemodeType
import me.elmemex.surfEventsRemake.abstractions.enums.MinigameState
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState
import me.elmemex.surfEventsRemake.abstractions.repository.MinigamePlayersRepository
import me.elmemex.surfEventsRemake.abstractions.services.MinigameFactoryService
import me.elmemex.surfEventsRemake.abstractions.sidebar.SidebarData
import me.elmemex.surfEventsRemake.abstractions.usecases.minigame.FinishMinigameIntent
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.tasks.FinishingPhaseTask
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.features.FeaturesService
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.LastPlayerRemainingGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.TeamBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.utils.SidebarType
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing
import org.bukkit.Bukkit
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

/** Tasks of one game by key; triggering a key again cancels the task it held. */
class GameTasks {
    /**
     * Keys are compared with equals, so the object COUNTDOWN always finds the same entry.
     */
    private val tasks = mutableMapOf<Any, ScheduledTaskEntity>()

    fun triggerTask(key: Any, task: ScheduledTaskEntity) {
        // put returns the task the key held before, and that task is cancelled unless it is the
        // same object. Triggering the same task twice leaves it running.
        tasks.put(key, task)?.takeIf { it !== task }?.cancel()
    }

    fun cancelAll() {
        // Cancelled first, then forgotten, so a later triggerTask does not cancel these tasks a
        // second time.
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }
}

/**
 * A running game: LOADING, WARMUP, then CANCELLING with too few players, else STARTING, COUNTDOWN
 * when the game has one, RUNNING, and FINISHING until it unloads. The timer counts seconds.
 */
abstract class SurfEventsMinigame(val gameId: String, val factoryService: MinigameFactoryService) {
    val id = MinigameId(gameId)

    /**
     * JvmName keeps this getter from clashing on the JVM with the explicit getConfig() below. The
     * !! throws when the id has no config, so construction fails; MinigameFactoryService catches
     * that and returns null.
     */
    @get:JvmName("config")
    val config: MinigameConfig = Repositories.configRepository.getConfig(id)!!

    fun getConfig() = config

    /**
     * Each game has its own repository; players holds the current MinigamePlayer of every
     * participant, whatever their state.
     */
    val playerRepository = MinigamePlayersRepository()

    @get:JvmName("players")
    val players: Set<MinigamePlayer> get() = playerRepository.all()

    fun getPlayers() = players

    /**
     * Can be read from outside but only changed by the methods of this class.
     */
    @get:JvmName("state")
    var state = MinigameState.LOADING
        private set

    fun getState() = state

    /**
     * Seconds left on the current phase's timer.
     */
    var time = 0
        private set

    /**
     * True only in RUNNING, not during COUNTDOWN or FINISHING.
     */
    val isRunning get() = state == MinigameState.RUNNING
    val tasks = GameTasks()
    /**
     * load registers only the listeners in this list at that moment, so subclasses must add theirs
     * in onMinigameLoad or earlier.
     */
    val listeners = mutableListOf<Listener>()
    /**
     * Created on first use, which at the latest is the first timer tick.
     */
    val featuresService by lazy { FeaturesService(this) }

    abstract val allowDamage: Boolean
    abstract val allowHunger: Boolean
    abstract val allowItemDrops: Boolean
    abstract val allowBuilding: Boolean
    abstract val hasCountdown: Boolean
    abstract val sidebarType: SidebarType

    /**
     * LoadMinigameUseCase checks this before it registers and loads the game.
     */
    abstract fun canGameLoad(): Boolean

    abstract fun onMinigameLoad()

    /**
     * If this hook finishes the game, the state is no longer STARTING and endWarmup stops before
     * any countdown.
     */
    open fun onStartBeforeCountdown() {}

    abstract fun onMinigameStart()

    abstract fun onMinigameFinish()

    abstract fun onMinigameUnload(): CompletableFuture<Unit>

    abstract fun onEliminatePlayer(minigamePlayer: MinigamePlayer)

    abstract fun onPlayerJoin(minigamePlayer: MinigamePlayer)

    /** True ends the game with no winners. */
    open fun onTimerReachZero() = true

    open fun generateCustomSidebars(): Set<SidebarData> = emptySet()

    /**
     * Changes the time left without changing what runs at the end. Example: warmup at 40 and
     * updateTimer(5) runs endWarmup 5 seconds later.
     */
    fun updateTimer(seconds: Int) {
        time = seconds
    }

    /**
     * onMinigameLoad runs before registration, so listeners it adds are registered; the warmup
     * timer starts only after that.
     */
    fun load() {
        onMinigameLoad()
        listeners.forEach { Bukkit.getPluginManager().registerEvents(it, SurfEventsRemake.instance) }
        state = MinigameState.WARMUP
        startTimer(config.settings.warmupTime, ::endWarmup)
    }

    /**
     * Replaced by each startTimer. The repeating task reads it when it fires, so the current
     * phase's end action is the one that runs.
     */
    private var onTimerEnd: () -> Unit = {}

    /** True while the plugin disables: no task can be scheduled then. */
    var disabling = false
        private set

    private fun startTimer(seconds: Int, onEnd: () -> Unit) {
        time = seconds
        onTimerEnd = onEnd
        // Runs every 20 ticks, one second at Minecraft's normal tick rate. Storing it under
        // COUNTDOWN cancels the previous phase's timer.
        tasks.triggerTask(COUNTDOWN, Managers.schedulerManager.runRepeating(20, 20) {
            // Counts down only while above 0 and fires once, when 0 is reached. Example: 3 seconds
            // fires on the third tick. A timer started at 0 never calls its end action, but it
            // keeps updating the features every second.
            if (time > 0 && --time == 0) onTimerEnd()
            featuresService.update()
        })
    }

    private fun endWarmup() {
        // Example: with minimumPlayers 2 and one player playing, the game is cancelled. Because
        // the state is CANCELLING, a later finishGame call is then ignored.
        if (players.playing().size < config.settings.minimumPlayers) {
            state = MinigameState.CANCELLING
            Services.messagingService.broadcastToMinigame(config.getString("messages.cancelled"), id)
            return unload()
        }
        state = MinigameState.STARTING
        (this as? TeamBasedGame)?.assignPlayersWithoutTeam(players.playing())
        onStartBeforeCountdown()
        if (state != MinigameState.STARTING) return
        // Games without a countdown go straight to RUNNING.
        if (!hasCountdown) return startRunning()
        state = MinigameState.COUNTDOWN
        startTimer(config.settings.countdownTime, ::startRunning)
    }

    private fun startRunning() {
        state = MinigameState.RUNNING
        onMinigameStart()
        // The game-time timer ends the game with no winners only when onTimerReachZero agrees.
        startTimer(config.settings.gameTime) {
            if (onTimerReachZero()) finishGame(FinishMinigameIntent.NoWinners, gameId)
        }
    }

    fun eliminatePlayer(uuid: UUID, type: EliminationType, gameId: String) {
        // Only ACTIVE players are eliminated. Eliminating someone twice, or a spectator, a LEFT
        // player or an unknown UUID, does nothing.
        val minigamePlayer = playerRepository.get(uuid)?.takeIf { it.state == PlayerState.ACTIVE } ?: return
        // The new SPECTATOR state is saved first. The hook below still gets the old object, whose
        // state reads ACTIVE.
        playerRepository.save(minigamePlayer.player, PlayerState.SPECTATOR)
        minigamePlayer.player.gameMode = GamemodeType.SPECTATOR
        Services.loggerService.testing("${minigamePlayer.player.name} eliminated from $gameId ($type)")
        Services.messagingService.broadcastToMinigame(
            placeholders(config.getString("messages.eliminated"), "player" to minigamePlayer.player.name), id
        )
        // The hook runs before the win check, so it can change the set of players still playing.
        onEliminatePlayer(minigamePlayer)
        checkLastPlayer()
    }

    /** A player who quits is LEFT; their snapshot waits for their next login. */
    fun removePlayer(uuid: UUID) {
        // Players in any state, spectators included, become LEFT.
        val minigamePlayer = playerRepository.get(uuid) ?: return
        playerRepository.save(minigamePlayer.player, PlayerState.LEFT)
        featuresService.removePlayer(minigamePlayer.player)
        // Cleared here, so that restorePlayers later skips this player.
        Repositories.minigameFactoryRepository.setPlayerCurrentGame(uuid, null)
        checkLastPlayer()
    }

    private fun checkLastPlayer() {
        // Applies only to LastPlayerRemainingGame, only while RUNNING, and only when its win
        // condition holds.
        if (this !is LastPlayerRemainingGame || !isRunning || !checkWinCondition()) return
        // The first player still playing wins; with none left the game ends with no winners.
        val last = players.playing().firstOrNull()
        finishGame(last?.let { FinishMinigameIntent.SoloPlayer(it.player) } ?: FinishMinigameIntent.NoWinners, gameId)
    }

    /** Only the first call finishes; winners come from the intent. */
    fun finishGame(intent: FinishMinigameIntent, gameId: String) {
        // The game is also not finished after warmup has cancelled it.
        if (state == MinigameState.FINISHING || state == MinigameState.CANCELLING) return
        state = MinigameState.FINISHING
        val winners = when (intent) {
            is FinishMinigameIntent.NoWinners -> emptySet()
            is FinishMinigameIntent.SoloPlayer -> setOf(intent.player)
            is FinishMinigameIntent.TeamWinner -> intent.team?.players?.map { it.player }?.toSet() ?: emptySet()
        }
        Services.loggerService.testing("Finishing $gameId, winners: ${winners.map { it.name }}")
        // Statistics are recorded before the finishing phase starts.
        Repositories.statisticsRepository.recordGame(this, winners)
        // unload runs when FinishingPhaseTask calls the callback.
        FinishingPhaseTask().start(id, winners) { unload() }
    }

    /** Players are given back what they had once `onMinigameUnload()` completes, or at once while the plugin disables. */
    fun unload(disabling: Boolean = false) {
        // Kept on the game, so hooks can tell a plugin shutdown from a normal end.
        this.disabling = disabling
        // Cancelling the timer first means no tick can run a phase change while the game unloads.
        tasks.cancelAll()
        listeners.forEach { HandlerList.unregisterAll(it) }
        // Runs on every unload, also when warmup cancelled the game.
        onMinigameFinish()
        val unloaded = onMinigameUnload()
        // thenRun calls restorePlayers on the thread that completes the future, or at once if it
        // is already complete.
        if (disabling) restorePlayers() else unloaded.thenRun(::restorePlayers)
    }

    private fun restorePlayers() {
        players.forEach {
            featuresService.removePlayer(it.player)
            if (it.state == PlayerState.LEFT) return@forEach
            Repositories.minigameFactoryRepository.setPlayerCurrentGame(it.player.uuid, null)
            Repositories.playerSnapshotRepository.restore(it.player)
        }
        // Removed last, so until the players are restored the game still counts as running and
        // cannot be loaded again.
        Repositories.minigameFactoryRepository.remove(id)
    }
}
