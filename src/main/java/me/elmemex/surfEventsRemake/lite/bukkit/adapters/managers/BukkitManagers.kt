/*
 * Thin wrappers over the Bukkit scheduler, console commands and titles. Tasks come back as
 * ScheduledTaskEntity, so callers can cancel them without Bukkit types. A per-uuid guard runs one
 * job at a time off the main thread, then finishes it on the main thread.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.utils.parseColors
import net.kyori.adventure.title.Title
import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitTask

/** Delays and periods are in ticks. */
class SchedulerManager(private val plugin: Plugin) {
    private val scheduler get() = Bukkit.getScheduler()
    /**
     * Uuids with a guarded job between its start and its sync step. The set is locked on itself
     * because adds come from whatever thread calls, while removes run on the main thread.
     */
    private val inFlight = mutableSetOf<UUID>()

    private fun BukkitTask.toEntity() = object : ScheduledTaskEntity {
        override fun cancel() = this@toEntity.cancel()

        override fun isCancelled() = this@toEntity.isCancelled
    }

    fun runLater(delay: Long, task: () -> Unit) = scheduler.runTaskLater(plugin, Runnable(task), delay).toEntity()

    fun runRepeating(delay: Long, period: Long, task: () -> Unit) =
        scheduler.runTaskTimer(plugin, Runnable(task), delay, period).toEntity()

    fun runNextTick(task: () -> Unit) = scheduler.runTask(plugin, Runnable(task)).toEntity()

    fun runAsync(task: () -> Unit) = scheduler.runTaskAsynchronously(plugin, Runnable(task)).toEntity()

    /** One job per uuid at a time: a call while one runs gets [onGuardFail]. */
    fun runGuardedAsyncThenSync(uuid: UUID, onGuardFail: () -> Unit, task: () -> Unit, onFinish: () -> Unit) {
        // add returns false for a uuid already present, so an overlapping call only gets
        // onGuardFail and schedules nothing.
        if (!synchronized(inFlight) { inFlight.add(uuid) }) return onGuardFail()
        runAsync {
            // A thrown exception is logged and skips onFinish, but the uuid is still released
            // below.
            val done = runCatching(task).onFailure { Services.loggerService.error("Task for $uuid failed: $it") }.isSuccess
            runNextTick {
                try {
                    if (done) onFinish()
                } finally {
                    // Released in finally, so an exception from onFinish cannot leave the uuid
                    // blocked for later calls.
                    synchronized(inFlight) { inFlight.remove(uuid) }
                }
            }
        }
    }
}

/** Commands run as the console; `{player}` names the player. */
class CommandManager {
    fun executeForPlayer(command: String, player: PlayerEntity) = executeGlobal(placeholders(command, "player" to player.name))

    fun executeGlobal(command: String) {
        // dispatchCommand expects the command without its leading slash, so "/say hi" runs as "say
        // hi".
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.removePrefix("/"))
    }
}

class TitleManager {
    fun sendTitle(player: PlayerEntity, title: String, subtitle: String) {
        player.toBukkit()?.showTitle(Title.title(parseColors(title), parseColors(subtitle)))
    }
}
