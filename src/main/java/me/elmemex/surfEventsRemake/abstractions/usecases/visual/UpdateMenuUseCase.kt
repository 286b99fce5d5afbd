/*
 * Contract for replacing a player's open menu items, keyed by integer position, with a flag to
 * keep the menu's fixed items.
 */
package me.elmemex.surfEventsRemake.abstractions.usecases.visual

import me.elmemex.surfEventsRemake.abstractions.entities.MenuItemEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity

interface UpdateMenuUseCase {
    operator fun invoke(player: PlayerEntity, newItems: Map<Int, MenuItemEntity>, preserveFixedItems: Boolean)
}
