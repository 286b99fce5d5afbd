// Stand-in for the Paper API: inventory events; see README.
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.inventory.InventoryView

enum class ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT;

    val isLeftClick get() = this == LEFT || this == SHIFT_LEFT
    val isRightClick get() = this == RIGHT || this == SHIFT_RIGHT
}

class InventoryClickEvent(val view: InventoryView, val rawSlot: Int, val click: ClickType) : Event(), Cancellable {
    override var isCancelled = false
    val whoClicked: HumanEntity get() = view.player
    val slot get() = rawSlot
    val isLeftClick get() = click.isLeftClick
    val isRightClick get() = click.isRightClick
    val inventory get() = view.topInventory
    val currentItem
        get() = if (rawSlot < view.topInventory.size) view.topInventory.getItem(rawSlot)
        else view.bottomInventory.getItem(rawSlot - view.topInventory.size)
}

class InventoryCloseEvent(val player: HumanEntity) : Event() {
    val inventory = player.openInventory.topInventory
}
