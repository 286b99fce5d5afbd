// Stand-in for the Paper API: player events; see README.
package org.bukkit.event.player

import org.bukkit.entity.*
import org.bukkit.event.*
import org.bukkit.event.block.Action
import org.bukkit.inventory.ItemStack

abstract class PlayerEvent(val player: Player) : Event()
class PlayerJoinEvent(player: Player) : PlayerEvent(player)
class PlayerQuitEvent(player: Player) : PlayerEvent(player)

/**
 * No clicked block, block face or hand is carried, unlike Bukkit's PlayerInteractEvent, and Action
 * has only the two air clicks.
 */
class PlayerInteractEvent(player: Player, val action: Action, val item: ItemStack?) : PlayerEvent(player), Cancellable {
    override var isCancelled = false
}

class PlayerInteractAtEntityEvent(player: Player, val rightClicked: Entity) : PlayerEvent(player), Cancellable {
    override var isCancelled = false
}

class PlayerDropItemEvent(player: Player, val itemDrop: Item) : PlayerEvent(player), Cancellable {
    override var isCancelled = false
}
