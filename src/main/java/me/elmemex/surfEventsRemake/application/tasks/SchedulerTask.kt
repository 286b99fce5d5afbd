/*
 * Runs a loop that fires once per wall-clock minute and starts the minigames scheduled for that
 * minute. start schedules a delayed run aimed at the next minute boundary and returns a handle.
 * Each run calls tick and then, in a finally block, schedules the next minute, so the chain
 * continues even when tick throws. The chain stops only after the handle is cancelled. tick cleans
 * up log files, may skip when the server is empty, checks Discord for upcoming events, and then
 * loads every game whose scheduled time matches the current minute, acting as the console.
 */
package me.elmemex.surfEventsRemake.application.tasks

import java.time.LocalTime
import java.time.temporal.ChronoUnit
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.config.MainConfigDiscordIntegration
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.BukkitConsoleEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Integrations
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.containers.UseCases
import me.elmemex.surfEventsRemake.lite.bukkit.utils.DayOfWeekMapper
import org.bukkit.Bukkit

class SchedulerTask {

    private val schedulerManager = Managers.schedulerManager
    private val minigameScheduleRepository = Repositories.minigameScheduleRepository
    private val loadMinigameUseCase = UseCases.loadMinigameUseCase
    private val consoleEntity = BukkitConsoleEntity(Bukkit.getConsoleSender())
    private val discordIntegrationSystem = Integrations.discordIntegrationSystem
    private val loggerService = Services.loggerService
    private val factoryRepository = Repositories.minigameFactoryRepository

    /**
     * Stores the last minute whose schedule was already checked. If two runs land in the same
     * minute, for example when rounding fires a run slightly early, the second run is skipped.
     */
    private var lastFiredMinute: LocalTime? = null

    @Volatile
    private var pendingTask: ScheduledTaskEntity? = null

    @Volatile
    private var cancelled = false

    /**
     * cancel sets the flag before cancelling pendingTask. A run that is already executing then
     * stops at the check in scheduleNextMinute instead of scheduling another minute.
     */
    private val handle = object : ScheduledTaskEntity {
        override fun cancel() {
            cancelled = true
            pendingTask?.cancel()
        }

        override fun isCancelled() = cancelled
    }

    /**
     * Returns the stable handle rather than a scheduler task, because pendingTask is replaced
     * every minute.
     */
    fun start(): ScheduledTaskEntity {
        scheduleNextMinute()
        return handle
    }

    private fun scheduleNextMinute() {
        // Returning here is the only way the minute chain ends.
        if (cancelled) return

        // For example, a time of 12:00:59.960 truncates to 12:00 and targets 12:01:00.
        val now = LocalTime.now()
        val nextMinute = now
            .truncatedTo(ChronoUnit.MINUTES)
            .plusMinutes(1)

        // Example: at 12:00:59.960 the delay is 40 ms, which rounds up to 1 tick. The minimum of 1
        // tick keeps a zero delay from happening. At 23:59 the next minute wraps to midnight, so
        // the delay is taken modulo one day.
        val delayMillis = Math.floorMod(ChronoUnit.MILLIS.between(now, nextMinute), 86_400_000L)
        // Round up to whole ticks (50 ms each)
        val delayTicks = ((delayMillis + 49) / 50).coerceAtLeast(1)

        Services.loggerService.testing(
            "[Scheduler] Next tick scheduled in ${delayMillis}ms (${delayTicks} ticks), target=$nextMinute"
        )

        // pendingTask is replaced each minute so that the handle always cancels the task that is
        // currently waiting.
        pendingTask = schedulerManager.runLater(delayTicks) {
            try {
                tick()
            } finally {
                scheduleNextMinute()
            }
        }
    }

    private fun tick() {
        Services.loggerService.testing("[Scheduler] === Tick START ===")

        Services.loggerService.testing("[Scheduler] Checking log file cleanup")
        loggerService.checkToDeleteFiles()

        // This return happens before lastFiredMinute is updated and before the Discord check, but
        // after the log cleanup has already run.
        if (!MainConfigSettings.START_WHEN_EMPTY
            && Services.playerProvider.onlinePlayers.isEmpty()
        ) {
            Services.loggerService.testing(
                "No players in the server right now. Skipping scheduled tasks"
            )
            return
        }

        if (MainConfigDiscordIntegration.ENABLED &&
            MainConfigDiscordIntegration.SENDNEXTEVENTMESSAGE
        ) {
            Services.loggerService.testing("[Scheduler] Checking Discord upcoming events")
            // The ?. operator skips the call when no Discord integration is present.
            discordIntegrationSystem?.checkForNextEvents()
        }

        if (!factoryRepository.isSchedulerEnabled()) {
            Services.loggerService.testing("[Scheduler] Scheduler disabled, skipping tick")
            return
        }

        // Seconds and nanoseconds are zeroed, so 12:01:00.012 becomes 12:01. That makes the
        // equality checks below compare against schedule times at minute precision.
        val currentTime = LocalTime.now()
            .withSecond(0)
            .withNano(0)

        val weekDay = DayOfWeekMapper().todayAsDomainDay()

        Services.loggerService.testing(
            "[Scheduler] Current time=$currentTime weekday=$weekDay"
        )

        if (lastFiredMinute == currentTime) {
            Services.loggerService.testing(
                "[Scheduler] Minute $currentTime already processed, skipping"
            )
            return
        }

        lastFiredMinute = currentTime

        val daySchedule = minigameScheduleRepository.getDaySchedule(weekDay)

        Services.loggerService.testing(
            "[Scheduler] Scheduled games today=${daySchedule.size}"
        )

        // Every entry that matches the current minute loads its game, so two games scheduled for
        // the same minute both start. The exception is the random branch, whose return ends the
        // whole tick.
        for ((gameId, dateTime) in daySchedule) {

            Services.loggerService.testing(
                "[Scheduler] Checking game=$gameId scheduledTime=${dateTime.time}"
            )

            if (currentTime == dateTime.time) {

                Services.loggerService.testing(
                    "[Scheduler] MATCH FOUND -> starting game=$gameId at $currentTime"
                )

                // The "random" entry picks among configured games whose meta has enableRandom set
                // to true. A game with a missing config or meta is not eligible.
                if (gameId == MinigameId("random")) {

                    val eligibleGames = Repositories.minigameFactoryRepository
                        .configs
                        .keys
                        .filter {
                            Repositories.configRepository
                                .getConfig(it)
                                ?.meta
                                ?.enableRandom == true
                        }

                    if (eligibleGames.isEmpty()) {
                        Services.loggerService.testing(
                            "[Scheduler] No eligible random games found, skipping"
                        )
                        // Returning here also skips any later schedule entries for this minute and
                        // the end log.
                        return
                    }

                    val randomGameId = eligibleGames.random()

                    loadMinigameUseCase.invoke(
                        randomGameId,
                        consoleEntity
                    )

                    // After a random game is loaded, the remaining entries are not checked in this
                    // minute.
                    return
                }

                loadMinigameUseCase.invoke(
                    gameId,
                    consoleEntity
                )
            }
        }

        // This line is reached only when none of the early returns above was taken.
        Services.loggerService.testing("[Scheduler] === Tick END ===")
    }
}
