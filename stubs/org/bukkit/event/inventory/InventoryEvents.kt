// Stand-in for the Paper API: inventory events; see README.
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

enum class ClickType { LEFT, RIGHT }

/**
 * Only the clicker, raw slot and click type are carried, unlike Bukkit's event, which also gives
 * the view, slot and items.
 */
class InventoryClickEvent(val whoClicked: HumanEntity, val rawSlot: Int, val click: ClickType) : Event(), Cancellable {
    override var isCancelled = false
    val isRightClick get() = click == ClickType.RIGHT
}

class InventoryCloseEvent(val player: HumanEntity) : Event()
