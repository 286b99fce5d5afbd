/*
 * Holds one menu's items by slot, its fixed items, its size (54 by default), its page and its
 * click callbacks, which take the item, the player and an Int; right click does nothing unless
 * given.
 */
package me.elmemex.surfEventsRemake.abstractions.menu

import me.elmemex.surfEventsRemake.abstractions.entities.MenuItemEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity

data class MenuDefinition(
    val id: MenuId,
    var items: Map<Int, MenuItemEntity>,
    val fixedItems: Map<Int, MenuItemEntity> = mapOf(),
    val size: Int = 6 * 9,
    var page: Int = 0,
    val onLeftClick: (MenuItemEntity, PlayerEntity, Int) -> Unit,
    val onRightClick: (MenuItemEntity, PlayerEntity, Int) -> Unit = { _, _, _ -> }
) {

}
