/*
 * Copies the strings under the "placeholders" section of a Bukkit config into the static fields of
 * MainConfigPlaceholders, one key per field. It has to run after the config is loaded and before
 * code reads those fields. Calling load again overwrites every field with the current config
 * values.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.config.loader

import me.elmemex.surfEventsRemake.application.config.MainConfigPlaceholders

import org.bukkit.configuration.file.FileConfiguration

class MainConfigPlaceholdersLoader(private val config: FileConfiguration) {

    fun load() {
        // A missing key, or one that getString returns as null, is stored as an empty string, so
        // load never writes null into a field.
        MainConfigPlaceholders.NO_GAME = config.getString("placeholders.no-game") ?: ""
        MainConfigPlaceholders.MONDAY = config.getString("placeholders.monday") ?: ""
        MainConfigPlaceholders.TUESDAY = config.getString("placeholders.tuesday") ?: ""
        MainConfigPlaceholders.WEDNESDAY = config.getString("placeholders.wednesday") ?: ""
        MainConfigPlaceholders.THURSDAY = config.getString("placeholders.thursday") ?: ""
        MainConfigPlaceholders.FRIDAY = config.getString("placeholders.friday") ?: ""
        MainConfigPlaceholders.SATURDAY = config.getString("placeholders.saturday") ?: ""
        MainConfigPlaceholders.SUNDAY = config.getString("placeholders.sunday") ?: ""
        MainConfigPlaceholders.RANDOM_NAME = config.getString("placeholders.random-name") ?: ""
        MainConfigPlaceholders.RANDOM_EVENT_ICON = config.getString("placeholders.random-event-icon") ?: ""
        MainConfigPlaceholders.SERVER_STARTER = config.getString("placeholders.server-starter") ?: ""
        // The game-state texts come from keys with a "state-" prefix; for example, LOADING reads
        // placeholders.state-loading.
        MainConfigPlaceholders.LOADING = config.getString("placeholders.state-loading") ?: ""
        MainConfigPlaceholders.WARMUP = config.getString("placeholders.state-warmup") ?: ""
        MainConfigPlaceholders.STARTING = config.getString("placeholders.state-starting") ?: ""
        MainConfigPlaceholders.COUNTDOWN = config.getString("placeholders.state-countdown") ?: ""
        MainConfigPlaceholders.RUNNING = config.getString("placeholders.state-running") ?: ""
        MainConfigPlaceholders.FINISHING = config.getString("placeholders.state-finishing") ?: ""
        MainConfigPlaceholders.CANCELLING = config.getString("placeholders.state-cancelling") ?: ""
        // YES and NO read the keys yes-text and no-text, whose names differ from the field names.
        MainConfigPlaceholders.YES = config.getString("placeholders.yes-text") ?: ""
        MainConfigPlaceholders.NO = config.getString("placeholders.no-text") ?: ""
    }
}
