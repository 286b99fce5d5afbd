package me.elmemex.surfEventsRemake.lite.games.boatrace

import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing

/** Task key of the race's position check. */
object BoatRacePositionTask

/** Holds every racing boat where it stood at start(), each tick until cancel(). */
class BoatRaceBlockMovementTask(private val game: BoatRaceMinigame) {
    private var task: ScheduledTaskEntity? = null

    fun start() {
        // Positions are taken once, so players added later are not held.
        val held = game.players.playing().associate { it.player to it.player.location }
        val task = Managers.schedulerManager.runRepeating(1, 1) {
            held.forEach { (player, location) -> player.teleport(location, true) }
        }
        this.task = task
        game.tasks.triggerTask(this, task)
    }

    fun cancel() {
        // Does nothing before start().
        task?.cancel()
    }
}
