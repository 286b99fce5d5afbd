/*
 * Reads the weekly game schedule from a YAML file on every call and finds the next scheduled game
 * after the present moment. Lines that fail to parse are logged and dropped.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.repository

import java.io.File
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.LocalTime
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduleDateTime
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledMinigame
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import org.bukkit.configuration.file.YamlConfiguration

/** `schedule.yml`: for each weekday (`monday`, ...) a list of `"HH:mm <game>"`, read at each call. */
class MinigameScheduleRepository(private val file: File) {
    fun getDaySchedule(day: DayOfWeek): List<ScheduledMinigame> =
        YamlConfiguration.loadConfiguration(file).getStringList(day.name.lowercase()).mapNotNull { entry ->
            val parts = entry.trim().split(Regex("\\s+"), limit = 2)
            // Splits at the first run of whitespace, so "18:30 spleef" gives time 18:30 and id
            // spleef. A line with no id or a bad time throws inside runCatching and is skipped.
            runCatching { ScheduledMinigame(MinigameId(parts[1]), ScheduleDateTime(day, LocalTime.parse(parts[0]))) }
                .onFailure { Services.loggerService.error("Bad schedule entry '$entry' on $day") }
                .getOrNull()
        }

    /** The first entry after now across the coming week. */
    fun getNextMinigameScheduled(): ScheduledMinigame? {
        val now = LocalDateTime.now()
        // The eight offsets put today's weekday in twice: offset 0 keeps times after now, offsets
        // 1 to 6 keep all, and offset 7 keeps times at or before now. At 20:00 on a Monday, with
        // nothing later that week, an 18:00 Monday entry is found through offset 7.
        return (0L..7L).asSequence().flatMap { offset ->
            getDaySchedule(now.toLocalDate().plusDays(offset).dayOfWeek).sortedBy { it.datetime.time }
                .filter { offset in 1L..6L || (offset == 0L) == it.datetime.time.isAfter(now.toLocalTime()) }
        }.firstOrNull()
    }
}
