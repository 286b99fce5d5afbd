/*
 * Builds the menu definition for the given menu id, presents it to the player through the menu
 * manager, then stores it as that player's open menu in the menu repository.
 */
package me.elmemex.surfEventsRemake.abstractions.usecases.visual

import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.menu.MenuId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.menu.EventEditItems
import me.elmemex.surfEventsRemake.lite.bukkit.menu.EventsListItems

class OpenMenuUseCase {
    operator fun invoke(menuId: MenuId, player: PlayerEntity) {
        // The when is an expression with no else, so every MenuId case must be covered here; a new
        // case needs a branch before this compiles.
        val menu = when (menuId) {
            is MenuId.EventsSchedule -> EventsListItems().buildMenuDefinition()
            is MenuId.EventEdit -> EventEditItems(menuId.minigame).buildMenuDefinition()
        }
        Managers.menuManager.present(menu, player)
        Repositories.menuRepository.setOpenMenu(player, menu)
    }
}
