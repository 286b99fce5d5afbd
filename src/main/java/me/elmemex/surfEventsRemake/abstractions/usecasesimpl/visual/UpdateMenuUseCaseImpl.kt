/*
 * Passes a player's menu refresh to the shared menu manager only when the menu repository reports
 * an open menu for that player; otherwise the call does nothing.
 */
package me.elmemex.surfEventsRemake.abstractions.usecasesimpl.visual

import me.elmemex.surfEventsRemake.abstractions.entities.MenuItemEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.managers.MenuManager
import me.elmemex.surfEventsRemake.abstractions.repository.MenuRepository
import me.elmemex.surfEventsRemake.abstractions.usecases.visual.UpdateMenuUseCase
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories

class UpdateMenuUseCaseImpl : UpdateMenuUseCase {


    /**
     * The repository and manager are read from the shared containers once, when this instance is
     * built, and reused for every call.
     */
    private val menuRepository = Repositories.menuRepository

    private val menuManager = Managers.menuManager

    override fun invoke(player: PlayerEntity, newItems: Map<Int, MenuItemEntity>, preserveFixedItems: Boolean) {
        // A null result from getOpenMenu means no open menu, so the update is skipped without any
        // error.
        if(menuRepository.getOpenMenu(player)!=null){
            menuManager.updateMenu(player,newItems,preserveFixedItems)
        }
    }
}
