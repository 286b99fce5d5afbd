// Stand-in for the Paper API: block events and click actions; see README.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

enum class Action {
    LEFT_CLICK_AIR, LEFT_CLICK_BLOCK, RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK, PHYSICAL;

    val isLeftClick get() = this == LEFT_CLICK_AIR || this == LEFT_CLICK_BLOCK
    val isRightClick get() = this == RIGHT_CLICK_AIR || this == RIGHT_CLICK_BLOCK
}

class BlockBreakEvent(val block: Block, val player: Player) : Event(), Cancellable {
    override var isCancelled = false
}

class BlockPlaceEvent(val block: Block, val player: Player) : Event(), Cancellable {
    override var isCancelled = false
}
