/*
 * Holds process-wide mutable settings with defaults that apply until each field is assigned; two
 * list fields have no default and must be set before use.
 */
package me.elmemex.surfEventsRemake.application.config

object MainConfigSettings {

    /**
     * Being lateinit, this throws UninitializedPropertyAccessException if read before its first
     * assignment, unlike the defaulted fields.
     */
    lateinit var ALLOWED_COMMANDS: List<String>

    var USE_SCOREBOARDS: Boolean = false

    var TELEPORT_BACK: Boolean = false

    var USE_MINI_MESSAGE: Boolean = false

    var SAVE_INVENTORIES: Boolean = false

    var REMOVE_EXP: Boolean = false

    var INVENTORY_LOGIN_DELAY: Int = 0

    var COMMAND_PRIZE_DELAY: Int = 0

    var ENABLE_SCHEDULE_VIEWER: Boolean = false

    var UPDATE_GAME_FILES: Boolean = false

    var ALLOW_JOIN_WHEN_FULL: Boolean = false

    var DEBUG_MESSAGES: Boolean = false

    var CACHE_STATS: Boolean = false

    /**
     * Only this flag and ANNOUNCE_GAMES default to true; every other boolean here defaults to
     * false.
     */
    var START_WHEN_EMPTY: Boolean = true

    var USE_CUSTOM_HEALTH: Boolean = false

    var HEALTH_VALUE: Double = 20.0

    var CLEAR_ITEMS_ON_JOIN: Boolean = false

    var EVENT_LIST_DISPLAY_FILENAME: Boolean = false

    var SCHEDULE_ENABLED: Boolean = false

    var CUSTOM_DAMAGE_LISTENER: Boolean = false

    var CLEAR_POTION_EFFECTS: Boolean = false

    var WARMUP_SCOREBOARD: Boolean = false

    var BROADCAST_WORLDS: List<String> = emptyList()

    var MAP_RESTORATION_RATE: Int = 10000

    var TEAM_COMMAND: String = "team"

    var REQUIRE_EMPTY_INVENTORY: Boolean = false

    var KEEP_RUNNING_AFTER_UNLOAD: Boolean = false

    var ANNOUNCE_GAMES: Boolean = true

    /**
     * The same lateinit rule as ALLOWED_COMMANDS applies: it must be assigned before anything
     * reads it.
     */
    lateinit var PLAYERS_ALIVE_SCOREBOARD_TITLE: List<String>
}
