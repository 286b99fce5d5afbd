/*
 * A schedule entry pairs a game id with a weekday and a time of day.
 */
package me.elmemex.surfEventsRemake.abstractions.entities

import java.time.DayOfWeek
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId

data class ScheduledMinigame(val gameId: MinigameId, val datetime: ScheduleDateTime)

data class ScheduleDateTime(val day: DayOfWeek, val time: LocalTime) : Comparable<ScheduleDateTime> {
    /**
     * Orders by weekday first, in DayOfWeek order from MONDAY, then by time. Tuesday 08:00 sorts
     * after Monday 23:00.
     */
    override fun compareTo(other: ScheduleDateTime) = compareValuesBy(this, other, { it.day }, { it.time })
}

/**
 * Formats only the time, for example 09:05; the day is left out.
 */
fun ScheduleDateTime.toStringFormat(): String = time.format(DateTimeFormatter.ofPattern("HH:mm"))
