/*
 * Copies each messages key into the MainConfigMessages field of the matching name, kebab-case to
 * upper snake case, as in already-ingame to ALREADY_INGAME. Each call overwrites all sixteen
 * fields, so loading again picks up a changed FileConfiguration.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.config.loader

import me.elmemex.surfEventsRemake.application.config.MainConfigMessages

import org.bukkit.configuration.file.FileConfiguration

/**
 * Loads the message texts from the "messages" section into the shared MainConfigMessages values.
 */
class MainConfigMessagesLoader(private val config: FileConfiguration) {
    fun load() {
        // getString gives null for a missing key, and the elvis keeps every field non-null, so a
        // missing key also replaces any text an earlier load wrote. A new message needs both a
        // field in MainConfigMessages and a line here.
        MainConfigMessages.ALREADY_INGAME = config.getString("messages.already-ingame") ?: ""
        MainConfigMessages.ALREADY_STARTED = config.getString("messages.already-started") ?: ""
        MainConfigMessages.EVENT_FULL = config.getString("messages.event-full") ?: ""
        MainConfigMessages.INVENTORY_ERROR = config.getString("messages.inventory-error") ?: ""
        MainConfigMessages.INVENTORY_REQUIRED_EMPTY = config.getString("messages.inventory-required-empty") ?: ""
        MainConfigMessages.NO_EVENT_RUNNING = config.getString("messages.no-event-running") ?: ""
        MainConfigMessages.NO_PERMISSION_JOIN = config.getString("messages.no-permission-join") ?: ""
        MainConfigMessages.PLAYER_JOIN = config.getString("messages.player-join") ?: ""
        MainConfigMessages.TOO_FAST = config.getString("messages.too-fast") ?: ""
        MainConfigMessages.NO_PERMISSION = config.getString("messages.no-permission") ?: ""
        MainConfigMessages.USAGE = config.getString("messages.usage") ?: ""
        MainConfigMessages.GAME_NOT_FOUND = config.getString("messages.game-not-found") ?: ""
        MainConfigMessages.GAME_ALREADY_RUNNING = config.getString("messages.game-already-running") ?: ""
        MainConfigMessages.GAME_CANNOT_LOAD = config.getString("messages.game-cannot-load") ?: ""
        MainConfigMessages.GAME_LOADED = config.getString("messages.game-loaded") ?: ""
        MainConfigMessages.GAME_ANNOUNCE = config.getString("messages.game-announce") ?: ""
    }
}
