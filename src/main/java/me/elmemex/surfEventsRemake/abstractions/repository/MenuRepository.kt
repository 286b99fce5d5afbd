/*
 * Keeps in memory at most one open menu per player UUID. Setting a menu replaces the previous one,
 * and setting null removes the entry.
 */
package me.elmemex.surfEventsRemake.abstractions.repository

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.menu.MenuDefinition

class MenuRepository {
    private val openMenus = mutableMapOf<UUID, MenuDefinition>()

    fun getOpenMenu(player: PlayerEntity): MenuDefinition? = openMenus[player.uuid]

    fun setOpenMenu(player: PlayerEntity, menu: MenuDefinition?) {
        if (menu == null) openMenus.remove(player.uuid) else openMenus[player.uuid] = menu
    }
}
