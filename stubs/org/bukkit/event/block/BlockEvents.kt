// Stand-in for the Paper API: block events and click actions; see README.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

/**
 * Bukkit also has block clicks and PHYSICAL.
 */
enum class Action {
    LEFT_CLICK_AIR, RIGHT_CLICK_AIR;

    val isLeftClick get() = this == LEFT_CLICK_AIR
    val isRightClick get() = this == RIGHT_CLICK_AIR
}

class BlockBreakEvent(val block: Block, val player: Player) : Event(), Cancellable {
    override var isCancelled = false
}

class BlockPlaceEvent(val block: Block, val player: Player) : Event(), Cancellable {
    override var isCancelled = false
}
