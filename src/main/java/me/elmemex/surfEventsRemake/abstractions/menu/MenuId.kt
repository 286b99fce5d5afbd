/*
 * Identifies a menu: the schedule of one weekday, or the edit view of one game.
 */
package me.elmemex.surfEventsRemake.abstractions.menu

import java.time.DayOfWeek
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId

sealed class MenuId {
    data class EventsSchedule(val day: DayOfWeek) : MenuId()

    data class EventEdit(val minigame: MinigameId) : MenuId()
}
