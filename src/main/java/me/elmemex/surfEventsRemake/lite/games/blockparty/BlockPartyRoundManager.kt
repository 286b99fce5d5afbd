/*
 * Drives Block Party's round cycle from one repeating one-tick task. A round counts down while
 * showing the target block, then every other block is removed. After a fall period the next round
 * starts, shorter. antiTieActive is on only during the fall period and is cleared when the game
 * stops.
 */
package me.elmemex.surfEventsRemake.lite.games.blockparty

import kotlin.math.roundToInt
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing

/** Task key of the anti-tie position check. */
object BlockPartyPositionTask

/** Ticks for players to fall after the other blocks are removed, with the anti-tie check on. */
private const val FALL_TICKS = 40

/** Runs rounds from start() until the game stops running; each round shrinks toward the minimum time. */
class BlockPartyRoundManager(private val game: BlockPartyMinigame) {
    /**
     * Read once at construction.
     */
    private val message = game.getConfig().getString("messages.round-block")
    private var task: ScheduledTaskEntity? = null
    /**
     * In seconds; multiplied by 20 for ticks.
     */
    private var roundTime = game.startingTime
    private var block = ""
    private var ticksLeft = 0
    private var fallTicks = 0

    fun start() {
        newRound()
        val task = Managers.schedulerManager.runRepeating(1, 1, ::tick)
        this.task = task
        game.tasks.triggerTask(this, task)
    }

    private fun newRound() {
        game.spreadBlocks()
        block = game.getRandomBlock()
        // A 5.0 s round gives 100 ticks and 2.5 s gives 50.
        ticksLeft = (roundTime * 20).roundToInt()
        showBlock()
    }

    private fun tick() {
        // Once the game stops, the task cancels itself and anti-tie is switched off.
        if (!game.isRunning) {
            game.antiTieActive = false
            task?.cancel()
            return
        }
        if (fallTicks > 0) {
            // Counts down FALL_TICKS: starting at 40, the 40th tick reaches 0 and starts the next
            // round.
            if (--fallTicks > 0) return
            game.antiTieActive = false
            // Shrinks by intervalTime but never below minimumTime, so 3.0 with interval 0.5 and
            // minimum 2.8 gives 2.8.
            roundTime = maxOf(roundTime - game.intervalTime, game.minimumTime)
            return newRound()
        }
        if (--ticksLeft > 0) {
            // Shows the block again once per second.
            if (ticksLeft % 20 == 0) showBlock()
            return
        }
        // Reached when ticksLeft hits 0, or on the first tick for a round shorter than two ticks.
        game.removeOtherBlocks(block)
        game.antiTieActive = true
        fallTicks = FALL_TICKS
    }

    private fun showBlock() {
        // LIGHT_BLUE_WOOL shows as light blue wool. The time rounds up: 100 ticks show 5, 99 show
        // 5 and 80 show 4.
        val text = placeholders(
            message,
            "block" to block.lowercase().replace('_', ' '),
            "time" to ((ticksLeft + 19) / 20).toString(),
        )
        // Only ACTIVE players get the action bar.
        game.getPlayers().playing().forEach { game.actionbarManager.sendActionbar(it.player.uuid, text) }
    }
}
