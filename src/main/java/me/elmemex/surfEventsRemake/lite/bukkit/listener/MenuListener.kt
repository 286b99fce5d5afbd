/*
 * Sends inventory clicks of a player with an open menu to that menu's callbacks, and forgets the
 * open menu when the inventory closes.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.listener

import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toPlayerEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent

/** Clicks in an open menu go to its callbacks with the item at the slot, fixed items first. */
class MenuListener : Listener {
    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        val player = (event.whoClicked as? Player)?.toPlayerEntity() ?: return
        val menu = Repositories.menuRepository.getOpenMenu(player) ?: return
        // Every click is cancelled once a menu is open, even on an empty slot or in the player's
        // own inventory, so nothing can be taken out.
        event.isCancelled = true
        // rawSlot counts the top inventory first, so slots of the player's own inventory match
        // only if the menu has items keyed that high.
        val item = menu.fixedItems[event.rawSlot] ?: menu.items[event.rawSlot] ?: return
        // Shift-right counts as right; every other click type, middle clicks and number keys
        // included, goes to onLeftClick.
        if (event.isRightClick) menu.onRightClick(item, player, event.rawSlot)
        else menu.onLeftClick(item, player, event.rawSlot)
    }

    @EventHandler
    fun onClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        Repositories.menuRepository.setOpenMenu(player.toPlayerEntity(), null)
    }
}
