package me.elmemex.surfEventsRemake.lite.games.boatrace

import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing

/** Task key of the race's position check. */
object BoatRacePositionTask

/** Holds every racing boat at its player's checkpoint each tick, from start() to cancel(). */
class BoatRaceBlockMovementTask(private val game: BoatRaceMinigame) {
    private var task: ScheduledTaskEntity? = null

    fun start() {
        val task = Managers.schedulerManager.runRepeating(1, 1) {
            game.players.playing().forEach { it.player.teleport(game.getPlayerCheckpoint(it.player.uuid), true) }
        }
        this.task = task
        game.tasks.triggerTask(this, task)
    }

    fun cancel() {
        task?.cancel()
    }
}
