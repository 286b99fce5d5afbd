/*
 * Declares the menu operations other code calls: showing a MenuDefinition to a player, closing
 * their inventory, and replacing their menu items by slot, with a clear flag.
 */
package me.elmemex.surfEventsRemake.abstractions.managers

import me.elmemex.surfEventsRemake.abstractions.entities.MenuItemEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.menu.MenuDefinition

interface MenuManager {
    fun present(menu: MenuDefinition, player: PlayerEntity)

    fun closePlayerInventory(player: PlayerEntity)

    fun updateMenu(player: PlayerEntity, newItems: Map<Int, MenuItemEntity>, clear: Boolean)
}
