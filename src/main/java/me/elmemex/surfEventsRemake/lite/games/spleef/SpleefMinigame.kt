/*
 * Spleef: players start in survival with configured items at the entrance, and destroyArea turns
 * arena blocks to air and records them. A position check from the generic position game watches
 * the arena bounds, and the last player remaining wins through the generic last-player game.
 * Broken blocks wait in a queue in breaking order and go back on unload. They are restored all at
 * once while the plugin disables, or else in per-tick batches with a future completed when the
 * queue is empty.
 */
package me.elmemex.surfEventsRemake.lite.games.spleef

import java.util.UUID
import java.util.concurrent.CompletableFuture
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.enums.GamemodeType
import me.elmemex.surfEventsRemake.abstractions.services.MinigameFactoryService
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.LastPlayerRemainingGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.PositionBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.generics.GenericLastPlayerRemainingGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.generics.GenericPositionBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.utils.SidebarType
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing
import me.elmemex.surfEventsRemake.lite.bukkit.utils.setItem
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.inventory.ItemStack

class SpleefMinigame(gameId: String, factoryService: MinigameFactoryService) : SurfEventsMinigame(gameId, factoryService),
    PositionBasedGame, LastPlayerRemainingGame {
    /**
     * GameListener reads these flags and cancels damage, hunger, item drops, and block breaks and
     * places for this game's players. destroyArea sets block types directly, which fires no
     * BlockBreakEvent.
     */
    override val allowDamage = false
    override val allowHunger = false
    override val allowItemDrops = false
    override val allowBuilding = false
    override val hasCountdown = true
    override val sidebarType = SidebarType.PlayersAlive

    /**
     * Corners and entrance are read once at construction; the arena is the box between corner1 and
     * corner2.
     */
    val corner1 = config.getSection("locations.corner1").toLocationEntity()
    val corner2 = config.getSection("locations.corner2").toLocationEntity()
    val breakAllBlocks = config.getBoolean("settings.break-all-blocks", true)
    /**
     * Names are uppercased before lookup, so snow_block works; an unknown name makes
     * Material.valueOf throw during construction.
     */
    val blocksToBreak = config.getStringList("settings.blocks-to-break").map { Material.valueOf(it.uppercase()) }
    private val entrance = config.getSection("locations.entrance").toLocationEntity()
    private val positionCheckDelay = config.getInt("settings.position-check-delay")

    /** Entries "MATERIAL [amount]". */
    private val items = config.getStringList("settings.items").map {
        // "snowball 16" gives 16 snowballs, and "diamond_shovel" with no amount gives 1.
        val parts = it.trim().split(Regex("\\s+"))
        ItemStack(Material.valueOf(parts[0].uppercase()), parts.getOrNull(1)?.toInt() ?: 1)
    }

    /**
     * Gets the game's player repository and task registry along with the arena corners and check
     * delay.
     */
    private val genericPositionGame = GenericPositionBasedGame(corner1, corner2, positionCheckDelay, playerRepository, tasks, gameId)
    private val genericLastPlayerGame = GenericLastPlayerRemainingGame(playerRepository)

    /**
     * Delegates to the generic game, so both read and write the same task.
     */
    override var positionCheckTask: ScheduledTaskEntity?
        get() = genericPositionGame.positionCheckTask
        set(value) {
            genericPositionGame.positionCheckTask = value
        }

    /** Broken blocks with what they were, in breaking order. */
    private val brokenBlocks = ArrayDeque<Pair<Block, Material>>()

    /**
     * A game whose corners lie in different worlds does not load.
     */
    override fun canGameLoad() = corner1.world == corner2.world

    override fun onMinigameLoad() {
        listeners.add(SpleefEvents(this))
    }

    override fun onMinigameStart() {
        players.playing().forEach { minigamePlayer ->
            minigamePlayer.player.teleport(entrance)
            minigamePlayer.player.gameMode = GamemodeType.SURVIVAL
            minigamePlayer.player.clearInventory()
            // Each player gets a clone, so no two players share a stack, and the list index
            // becomes the inventory slot.
            items.forEachIndexed { slot, item -> minigamePlayer.player.setItem(item.clone(), slot) }
        }
        // Started only after every player is at the entrance.
        genericPositionGame.startPositionCheckTask()
    }

    override fun onMinigameFinish() {
    }

    private fun restoreBlocks(count: Int) = repeat(count) {
        // An empty queue makes the remaining repetitions do nothing.
        val (block, material) = brokenBlocks.removeFirstOrNull() ?: return@repeat
        block.type = material
    }

    /** Puts the broken blocks back, `map-restoration-rate` a tick, or all at once while the plugin disables. */
    override fun onMinigameUnload(): CompletableFuture<Unit> {
        // While disabling, everything is restored at once and the returned future is already
        // complete.
        if (disabling) return CompletableFuture.completedFuture(restoreBlocks(brokenBlocks.size))
        val future = CompletableFuture<Unit>()
        lateinit var task: ScheduledTaskEntity
        task = Managers.schedulerManager.runRepeating(1, 1) {
            // 2000 broken blocks at a rate of 100 are back after 20 ticks; an empty queue
            // completes on the first run.
            restoreBlocks(MainConfigSettings.MAP_RESTORATION_RATE)
            if (brokenBlocks.isEmpty()) {
                task.cancel()
                future.complete(Unit)
            }
        }
        return future
    }

    override fun onEliminatePlayer(minigamePlayer: MinigamePlayer) {
    }

    override fun onPlayerJoin(minigamePlayer: MinigamePlayer) {
    }

    override fun checkPositionCondition(minigamePlayer: MinigamePlayer) =
        genericPositionGame.checkPositionCondition(minigamePlayer)

    override fun checkWinCondition() = genericLastPlayerGame.checkWinCondition()

    /** Turns the breakable blocks in the cube of [radius] around [location] and inside the arena to air. */
    fun destroyArea(location: Location, radius: Int, breaker: UUID) {
        val world = location.world ?: return
        // The cube side is 2 × radius + 1, so radius 1 checks 27 blocks and radius 0 only the
        // block at location.
        for (x in location.blockX - radius..location.blockX + radius) {
            for (y in location.blockY - radius..location.blockY + radius) {
                for (z in location.blockZ - radius..location.blockZ + radius) {
                    val block = world.getBlockAt(x, y, z)
                    val type = block.type
                    // Air is skipped, so a block already broken is never recorded twice; with
                    // break-all-blocks off, only listed materials break.
                    if (type.isAir || (!breakAllBlocks && type !in blocksToBreak)) continue
                    // Blocks outside the arena box stay, even within the radius.
                    if (!block.location.toLocationEntity().isInside(corner1, corner2)) continue
                    // Recorded before clearing, so restore gets the original material back.
                    brokenBlocks.addLast(block to type)
                    block.type = Material.AIR
                }
            }
        }
    }
}
