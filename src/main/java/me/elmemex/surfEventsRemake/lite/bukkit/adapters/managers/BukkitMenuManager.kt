/*
 * Turns platform-neutral menu definitions into Bukkit inventories and shows or refreshes them for
 * a player. present builds a new inventory through parseInventory, while updateMenu rewrites slots
 * of whatever top inventory the player already has open. Both paths use buildItem to turn each
 * MenuItemEntity into an ItemStack. When toBukkit cannot resolve the player, each method returns
 * without doing anything.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers

import me.elmemex.surfEventsRemake.abstractions.entities.MenuItemEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.managers.MenuManager
import me.elmemex.surfEventsRemake.abstractions.menu.MenuDefinition
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import me.elmemex.surfEventsRemake.lite.bukkit.utils.ItemBuilder

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class BukkitMenuManager : MenuManager {
    override fun present(menu: MenuDefinition, player: PlayerEntity) {
        val bukkitPlayer = player.toBukkit() ?: return
        bukkitPlayer.openInventory(parseInventory(menu))
    }

    override fun closePlayerInventory(player: PlayerEntity) {
        player.toBukkit()?.closeInventory()
    }

    override fun updateMenu(player: PlayerEntity, newItems: Map<Int, MenuItemEntity>, clear: Boolean) {
        val bukkitPlayer = player.toBukkit() ?: return
        val openInventory = bukkitPlayer.openInventory ?: return
        val inventory = openInventory.topInventory ?: return

        if (clear) {
            val size = inventory.size
            // Slots 0 through endAt inclusive are emptied; for a 54-slot inventory size minus 9 is
            // 45, capped to 44, so slots 45 to 53 keep their items, and for 27 slots endAt is 18.
            val endAt = (size - 9).coerceAtMost(44)
            for (slot in 0..endAt) {
                inventory.setItem(slot, null)

            }
        }

        // New items are written after any clearing, so they win; when clear is false, slots
        // missing from the map keep their current items.
        newItems.forEach { (slot, item) ->
            inventory.setItem(slot, buildItem(item))
        }
    }

    private fun parseInventory(menu: MenuDefinition): Inventory {
        val inv = Bukkit.createInventory(null, menu.size)
        menu.items.forEach { (slot, item) ->
            inv.setItem(slot, buildItem(item))
        }
        // Fixed items are placed after regular items, so a fixed item replaces a regular one on
        // the same slot.
        menu.fixedItems.forEach { (slot, item) ->
            inv.setItem(slot, buildItem(item))
        }
        return inv
    }

    private fun buildItem(entity: MenuItemEntity): ItemStack {
        return try {
            // The type is uppercased before lookup, so "diamond_sword" matches DIAMOND_SWORD; an
            // unknown name makes valueOf throw IllegalArgumentException.
            ItemBuilder(Material.valueOf(entity.type.uppercase()))
                .name(entity.name)
                .lore(*entity.description.toTypedArray())
                .amount(entity.amount)
                .build()
        } catch (e: IllegalArgumentException) {
            // A bad type becomes a barrier naming that type, so one broken entry does not stop the
            // whole menu from building.
            ItemBuilder(Material.BARRIER)
                .name("Invalid material: ${entity.type}")
                .lore("Check config")
                .build()
        }
    }
}
