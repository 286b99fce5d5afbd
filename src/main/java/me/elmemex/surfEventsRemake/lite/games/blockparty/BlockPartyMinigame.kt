/*
 * Runs a block party game on a flat rectangular floor at corner1's height, bounded by two
 * configured corners. Loading fills every floor column with a random block. Starting optionally
 * teleports playing players to the entrance and puts them in adventure mode. It then schedules a
 * repeating anti-tie position check and starts a BlockPartyRoundManager. The public spreadBlocks,
 * removeOtherBlocks, getRandomBlock and antiTieActive members let other code reshape the floor and
 * switch the anti-tie check on. Position and win checks are delegated to generic helpers that
 * share this game's playerRepository and tasks.
 */
package me.elmemex.surfEventsRemake.lite.games.blockparty

import java.util.concurrent.CompletableFuture
import me.elmemex.surfEventsRemake.abstractions.adapters.ActionbarAdapter
import me.elmemex.surfEventsRemake.abstractions.adapters.AudioAdapter
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.entities.getMinAndMaxLocs
import me.elmemex.surfEventsRemake.abstractions.enums.EliminationType
import me.elmemex.surfEventsRemake.abstractions.enums.GamemodeType
import me.elmemex.surfEventsRemake.abstractions.enums.MinigameState
import me.elmemex.surfEventsRemake.abstractions.services.MinigameFactoryService
import me.elmemex.surfEventsRemake.abstractions.usecases.minigame.FinishMinigameIntent
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.newLocationEntity
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Integrations
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.containers.UseCases
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.LastPlayerRemainingGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.PositionBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.generics.GenericLastPlayerRemainingGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.generics.GenericPositionBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing
import me.elmemex.surfEventsRemake.lite.bukkit.utils.SidebarType

class BlockPartyMinigame private constructor(
    gameId: String,
    factoryService: MinigameFactoryService,
) : SurfEventsMinigame(gameId, factoryService), PositionBasedGame, LastPlayerRemainingGame {
    val actionbarManager: ActionbarAdapter = Managers.actionbarAdapter
    val audioManager: AudioAdapter = Managers.audioAdapter
    val schematicManager = Integrations.schematicManager
    /**
     * Null when Integrations has no schematic manager; otherwise lists the names found under this
     * game's schematics folder.
     */
    val schematics = schematicManager?.getSchematicsNames(
        "games/$gameId/schematics",
    )

    override val sidebarType = SidebarType.PlayersAlive

    override var allowDamage = false
    override val allowHunger = false
    override val allowItemDrops = false
    override var allowBuilding = false

    /**
     * All locations and settings are read from config once, when the game is constructed.
     */
    val entrance = getConfig().getSection("locations.entrance").toLocationEntity()
    val corner1 = getConfig().getSection("locations.corner1").toLocationEntity()
    val corner2 = getConfig().getSection("locations.corner2").toLocationEntity()
    val positionCheckDelay = getConfig().getInt("settings.position-check-delay")

    val startingTime = getConfig().getDouble("settings.starting-time")
    val intervalTime = getConfig().getDouble("settings.interval-time")
    val minimumTime = getConfig().getDouble("settings.minimum-time")
    val useCountdown = getConfig().getBoolean("settings.use-countdown")
    val useSchematics = getConfig().getBoolean("settings.use-schematics")
    val teleportToEntrance = getConfig().getBoolean("settings.teleport-to-entrance")
    /**
     * Materials picked from when schematics are off; random() throws if this list is empty.
     */
    private val woolBlocks = getConfig().getStringList("settings.random-blocks")
    override val hasCountdown = useCountdown
    private val genericPositionGame = GenericPositionBasedGame(
        corner1,
        corner2,
        positionCheckDelay,
        playerRepository,
        tasks,
        gameId,
    )
    private val genericLastPlayerGame = GenericLastPlayerRemainingGame(playerRepository)

    /**
     * Starts as the generic helper's task and is replaced by the anti-tie task once the game
     * starts.
     */
    override var positionCheckTask: ScheduledTaskEntity? = genericPositionGame.positionCheckTask
    var antiTieActive = false

    /**
     * The loops below use indices 0 and 1 as the inclusive x bounds and 2 and 3 as the z bounds,
     * so [0, 4, 0, 4] covers 25 columns.
     */
    val minMaxLocations = getMinAndMaxLocs(corner1, corner2)

    override fun canGameLoad(): Boolean {
        // Corners in different worlds cannot define one floor, so the game refuses to load.
        if (corner1.world != corner2.world) {
            return false
        }
        return true
    }

    fun spreadBlocks() {
        for (x in minMaxLocations[0]..minMaxLocations[1]) {
            for (z in minMaxLocations[2]..minMaxLocations[3]) {
                // Each column gets its own independent random pick, all placed at corner1's y.
                corner1.placeBlockAt(x, corner1.y.toInt(), z, getRandomBlock())
            }
        }
    }

    override fun onMinigameLoad() {
        spreadBlocks()
    }

    override fun onMinigameStart() {
        if (teleportToEntrance) {
            getPlayers().playing().forEach {
                it.player.teleport(entrance)
            }
        }
        getPlayers().playing().forEach {
            it.player.gameMode = GamemodeType.ADVENTURE
        }

        val roundManager = BlockPartyRoundManager(this)
        startAntiTiePositionCheckTask()
        roundManager.start()
    }

    // While anti-tie is active, players outside the arena are eliminated;
    // if nobody is left inside, the highest of them wins.
    private fun startAntiTiePositionCheckTask() {
        // Starts after 1 tick and repeats every positionCheckDelay ticks.
        positionCheckTask = Managers.schedulerManager.runRepeating(1L, positionCheckDelay.toLong()) {
            // The task keeps running but does nothing until antiTieActive is set, which this file
            // never does itself.
            if (!this.antiTieActive) return@runRepeating
            val playing = getPlayers().playing().toList()
            val outsidePlayers = playing.filter { checkPositionCondition(it) }

            if (outsidePlayers.isEmpty()) return@runRepeating

            // If every playing player is outside, the highest one wins; for example, three players
            // at y 60, 64 and 62 give the win to the one at 64.
            if (outsidePlayers.size >= playing.size) {
                val winner = outsidePlayers.maxByOrNull { it.player.location.y }
                if (winner != null) {
                    finishGame(FinishMinigameIntent.SoloPlayer(winner.player), gameId)
                } else {
                    finishGame(FinishMinigameIntent.NoWinners, gameId)
                }
            } else {
                // Otherwise only the players outside are eliminated, and those still inside keep
                // playing.
                outsidePlayers.forEach {
                    UseCases.eliminationUseCase(it.player.uuid, EliminationType.REGULAR, gameId)
                }
            }
        }

        // Registers the new task with tasks under the BlockPartyPositionTask key.
        tasks.triggerTask(BlockPartyPositionTask, positionCheckTask!!)
    }

    override fun onMinigameFinish() {
    }

    override fun onMinigameUnload(): CompletableFuture<Unit> {
        return CompletableFuture.completedFuture(Unit)
    }

    override fun onEliminatePlayer(minigamePlayer: MinigamePlayer) {
        // Once an elimination leaves nobody playing, the game ends with no winner.
        if (getPlayers().playing().isEmpty()) {
            finishGame(FinishMinigameIntent.NoWinners, gameId)
            return
        }
    }

    override fun onPlayerJoin(minigamePlayer: MinigamePlayer) {
        // Players who join mid-game get adventure mode, just as starters did in onMinigameStart.
        if (getState() == MinigameState.RUNNING) {
            minigamePlayer.player.gameMode = GamemodeType.ADVENTURE
        }
    }

    override fun checkPositionCondition(minigamePlayer: MinigamePlayer): Boolean {
        return genericPositionGame.checkPositionCondition(minigamePlayer)
    }

    fun removeOtherBlocks(blockMaterialName: String) {
        Services.loggerService.testing("Removing blocks")
        for (x in minMaxLocations[0]..minMaxLocations[1]) {
            for (z in minMaxLocations[2]..minMaxLocations[3]) {
                // Scans the same floor plane that spreadBlocks filled.
                val loc = newLocationEntity(corner1.world, x, corner1.y, z, 0f, 0f)
                // Material names are compared as strings, so only blocks exactly matching
                // blockMaterialName survive and every other column becomes AIR.
                if (loc.blockMaterialAt() != blockMaterialName) {
                    loc.placeBlockAt(x, corner1.y.toInt(), z, "AIR")
                }
            }
        }
    }

    fun getRandomBlock(): String {
        if (useSchematics) {
            // With schematics, choices come from the materials already on the floor rather than
            // from the config list.
            val alreadyChecked = mutableSetOf<String>()
            for (x in minMaxLocations[0]..minMaxLocations[1]) {
                for (z in minMaxLocations[2]..minMaxLocations[3]) {
                    val loc = newLocationEntity(corner1.world, x, corner1.y, z, 0f, 0f)
                    if (!alreadyChecked.contains(loc.blockMaterialAt())) {
                        alreadyChecked.add(loc.blockMaterialAt())
                    }
                }
            }
            // Each distinct material has equal odds regardless of how many columns use it; a floor
            // of 20 red and 5 blue still gives each a 1 in 2 chance.
            return alreadyChecked.random()
        }
        // Picks uniformly from the configured random-blocks list.
        return woolBlocks.random()
    }

    override fun checkWinCondition(): Boolean {
        // Delegates to the shared last-player-remaining helper built on the same playerRepository.
        return genericLastPlayerGame.checkWinCondition()
    }
}
