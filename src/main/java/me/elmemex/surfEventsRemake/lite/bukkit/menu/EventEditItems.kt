/*
 * Builds an edit menu of a game's boolean settings, one wool item per setting, and toggles a
 * setting on left click. The config is fetched once at construction. flip changes that config,
 * rebuilds the items from it and pushes them both into the open menu record and to the player's
 * screen.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.menu

import me.elmemex.surfEventsRemake.abstractions.entities.MenuItemEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.menu.MenuDefinition
import me.elmemex.surfEventsRemake.abstractions.menu.MenuId
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.UseCases

/** A game's true/false settings; a left click flips one and saves the game's file. */
class EventEditItems(private val gameId: MinigameId) {
    private val config = Repositories.configRepository.getConfig(gameId)

    fun buildMenuDefinition() = MenuDefinition(
        id = MenuId.EventEdit(gameId),
        items = getItems(),
        onLeftClick = { item, player, _ -> flip(item, player) },
    )

    private fun getItems(): Map<Int, MenuItemEntity> {
        // A missing config or settings section gives an empty menu.
        val settings = config?.getSection("settings") ?: return emptyMap()
        // Only top-level boolean keys count, and slots are numbered in key order. Settings {pvp:
        // true, rounds: 3, spectate: false} give slot 0 pvp on lime wool and slot 1 spectate on
        // red wool, and rounds is skipped.
        return settings.getKeys(false).filter { settings.isBoolean(it) }.withIndex().associate { (slot, key) ->
            val value = settings.getBoolean(key)
            slot to MenuItemEntity(key, listOf(value.toString()), if (value) "LIME_WOOL" else "RED_WOOL", metaData = mapOf("setting" to key))
        }
    }

    private fun flip(item: MenuItemEntity, player: PlayerEntity) {
        // The setting key travels in metaData, so an item without it does nothing.
        val key = item.metaData["setting"] as? String ?: return
        config?.set("settings.$key", !config.getBoolean("settings.$key"))
        val newItems = getItems()
        // The open menu record needs the new items too, since MenuListener looks clicked items up
        // there.
        Repositories.menuRepository.getOpenMenu(player)?.items = newItems
        UseCases.updateMenuUseCase(player, newItems, preserveFixedItems = true)
    }
}
