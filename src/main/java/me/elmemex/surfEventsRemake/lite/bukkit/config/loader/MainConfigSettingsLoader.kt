/*
 * Reads the "settings" section of a Bukkit config into the static fields of MainConfigSettings,
 * one key per field, replacing whatever those fields held. Missing keys fall back to Bukkit's type
 * defaults: false for booleans, 0 for ints, 0.0 for doubles and an empty list for string lists.
 * TEAM_COMMAND is the only field given its own fallback value.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.config.loader

import me.elmemex.surfEventsRemake.application.config.MainConfigSettings

import org.bukkit.configuration.file.FileConfiguration

class MainConfigSettingsLoader(private val config: FileConfiguration) {
    fun load() {
        MainConfigSettings.ALLOWED_COMMANDS = config.getStringList("settings.allowed-commands")
        MainConfigSettings.USE_SCOREBOARDS = config.getBoolean("settings.use-scoreboards")
        MainConfigSettings.TELEPORT_BACK = config.getBoolean("settings.teleport-back")
        MainConfigSettings.USE_MINI_MESSAGE = config.getBoolean("settings.use-mini-message")
        MainConfigSettings.SAVE_INVENTORIES = config.getBoolean("settings.save-inventories")
        MainConfigSettings.REMOVE_EXP = config.getBoolean("settings.remove-exp")
        // Delays are stored exactly as read; load does no range check, so zero or negative values
        // reach the field unchanged.
        MainConfigSettings.INVENTORY_LOGIN_DELAY = config.getInt("settings.inventory-login-delay")
        MainConfigSettings.COMMAND_PRIZE_DELAY = config.getInt("settings.command-prizes-delay")
        MainConfigSettings.ENABLE_SCHEDULE_VIEWER = config.getBoolean("settings.enable-schedule-viewer")
        MainConfigSettings.UPDATE_GAME_FILES = config.getBoolean("settings.update-game-files")
        MainConfigSettings.ALLOW_JOIN_WHEN_FULL = config.getBoolean("settings.allow-join-when-full")
        MainConfigSettings.DEBUG_MESSAGES = config.getBoolean("settings.debug-messages")
        MainConfigSettings.USE_CUSTOM_HEALTH = config.getBoolean("settings.use-custom-health")
        // getDouble also accepts a whole number in the file, so 20 is stored as 20.0.
        MainConfigSettings.HEALTH_VALUE = config.getDouble("settings.health-value")
        MainConfigSettings.CLEAR_ITEMS_ON_JOIN = config.getBoolean("settings.clear-items-on-join")
        MainConfigSettings.EVENT_LIST_DISPLAY_FILENAME = config.getBoolean("settings.event-list-display-filename")
        MainConfigSettings.SCHEDULE_ENABLED = config.getBoolean("settings.schedule-enabled")
        MainConfigSettings.CACHE_STATS = config.getBoolean("settings.cache-stats")
        MainConfigSettings.CUSTOM_DAMAGE_LISTENER = config.getBoolean("settings.custom-damage-listener")
        MainConfigSettings.CLEAR_POTION_EFFECTS = config.getBoolean("settings.clear-potion-effects")
        MainConfigSettings.WARMUP_SCOREBOARD = config.getBoolean("settings.warmup-scoreboard")
        // BROADCAST_WORLDS is read from the key settings.broadcast-words, so the config file has
        // to use that key name.
        MainConfigSettings.BROADCAST_WORLDS = config.getStringList("settings.broadcast-words")
        // The title is read as a list; a single plain string under this key is not a list, so the
        // field ends up empty.
        MainConfigSettings.PLAYERS_ALIVE_SCOREBOARD_TITLE = config.getStringList("settings.players-alive-scoreboard-title")
        MainConfigSettings.MAP_RESTORATION_RATE = config.getInt("settings.map-restoration-rate")
        MainConfigSettings.TEAM_COMMAND = config.getString("settings.team-command") ?: "team"
        MainConfigSettings.REQUIRE_EMPTY_INVENTORY = config.getBoolean("settings.require-empty-inventory")
        MainConfigSettings.KEEP_RUNNING_AFTER_UNLOAD = config.getBoolean("settings.keep-running-after-unload")
        MainConfigSettings.ANNOUNCE_GAMES = config.getBoolean("settings.announce-games")
        MainConfigSettings.START_WHEN_EMPTY = config.getBoolean("settings.start-game-when-empty")
    }
}
