/*
 * Process-wide message texts that MainConfigMessagesLoader overwrites from the config's messages
 * section. Readers such as the command handler fetch them at send time, so they see whatever the
 * last load wrote.
 */
package me.elmemex.surfEventsRemake.application.config

object MainConfigMessages {
    var ALREADY_INGAME: String = ""

    var ALREADY_STARTED: String = ""

    var EVENT_FULL: String = ""

    var INVENTORY_ERROR: String = ""

    var INVENTORY_REQUIRED_EMPTY: String = ""

    var NO_EVENT_RUNNING: String = ""

    var NO_PERMISSION_JOIN: String = ""

    var PLAYER_JOIN: String = ""

    var TOO_FAST: String = ""

    var NO_PERMISSION: String = ""

    var USAGE: String = ""

    var GAME_NOT_FOUND: String = ""

    var GAME_ALREADY_RUNNING: String = ""

    var GAME_CANNOT_LOAD: String = ""

    var GAME_LOADED: String = ""

    var GAME_ANNOUNCE: String = ""
}

/** A game's description lines as one text. */
fun List<String>.parseString() = joinToString("\n")
