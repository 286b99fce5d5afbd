/*
 * Builds a paged menu that lists one entry per game config, 45 to a page, with previous and next
 * arrows in slots 45 and 53. buildMenuDefinition puts together the entries from getItems and the
 * arrows from getFixedItems, and sends clicks to onLeftClick or onRightClick. Both click handlers
 * read the player's open menu from the menu repository. They work out the target page from the
 * arrow's page_type metadata and, when the page changes, rebuild that page's entries and push them
 * through the update use case. Clicking a listed game loads it on a left click and opens its edit
 * menu on a right click.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.menu

import me.elmemex.surfEventsRemake.abstractions.entities.MenuItemEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.menu.MenuDefinition
import me.elmemex.surfEventsRemake.abstractions.menu.MenuId
import me.elmemex.surfEventsRemake.abstractions.repository.ConfigRepository
import me.elmemex.surfEventsRemake.abstractions.repository.MenuRepository
import me.elmemex.surfEventsRemake.abstractions.services.MinigameInfoService
import me.elmemex.surfEventsRemake.abstractions.usecases.factory.LoadMinigameUseCase
import me.elmemex.surfEventsRemake.abstractions.usecases.visual.OpenMenuUseCase
import me.elmemex.surfEventsRemake.abstractions.usecases.visual.UpdateMenuUseCase
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.containers.UseCases
import me.elmemex.surfEventsRemake.lite.bukkit.utils.DayOfWeekMapper
import me.elmemex.surfEventsRemake.lite.bukkit.utils.remapForPage

class EventsListItems {
    /**
     * Each collaborator is read from the shared containers when an instance is constructed, so
     * those containers must already be filled by then.
     */
    private val menuRepository: MenuRepository = Repositories.menuRepository
    private val configRepository: ConfigRepository = Repositories.configRepository
    private val minigameInfoService: MinigameInfoService = Services.minigameInfoService
    private val updateMenuUseCase: UpdateMenuUseCase = UseCases.updateMenuUseCase
    private val loadMinigameUseCase: LoadMinigameUseCase = UseCases.loadMinigameUseCase
    private val openMenuUseCase: OpenMenuUseCase = UseCases.openMenuUseCase
    /**
     * The menu id carries today's day as given by DayOfWeekMapper, the page defaults to index 0,
     * and the page's entries go through remapForPage with the same page number.
     */
    fun buildMenuDefinition(page: Int = 0): MenuDefinition {

        return MenuDefinition(
            id = MenuId.EventsSchedule(day = DayOfWeekMapper().todayAsDomainDay()),
            items = getItems(page).remapForPage(page),
            fixedItems = getFixedItems(),
            onLeftClick = { item, player, slot ->
                onLeftClick(item, player, slot)
            },
            onRightClick = { item, player, slot ->
                onRightClick(item, player, slot)
            }
        )
    }

    /**
     * Takes the configs for this page and keys them from 0 upward, so keys are relative to the
     * page: page 1 covers configs 45 to 89, and config 45 lands at key 0.
     */
    private fun getItems(page: Int): Map<Int, MenuItemEntity> {
        val items = mutableMapOf<Int, MenuItemEntity>()
        var startingIndex = 0
        val fromIndex = page * 45
        val toIndex = (page * 45) + 45
        val configs = configRepository.getConfigs()
        // Both bounds are clamped to the list size, so a page past the end yields an empty map;
        // with 50 configs, page 1 gives subList(45, 50), which is five entries.
        val subList = configs.subList(fromIndex.coerceAtMost(configs.size), toIndex.coerceAtMost(configs.size)) // safeguard

        subList.forEach { configKey ->
            items[startingIndex] = MenuItemEntity(
                name = minigameInfoService.getMinigameName(configKey),
                description = minigameInfoService.getMinigameDescription(configKey),
                type = minigameInfoService.getMinigameIconMaterial(configKey).value,
                metaData = mapOf("config_key" to configKey.value)
            )
            startingIndex++
        }
        return items

    }


    /**
     * Slots 45 and 53 are the first and last of the row after the 45 list slots, and the click
     * handlers read page_type to pick a direction.
     */
    private fun getFixedItems():Map<Int,MenuItemEntity>{
        val fixedItems = mutableMapOf<Int,MenuItemEntity>()
        fixedItems[45] = MenuItemEntity(
            name = "Previous-page",
            description = listOf("Go to the previous page."),
            type = "ARROW",
            metaData = mapOf("page_type" to "previous")
        )

        fixedItems[53] = MenuItemEntity(
            name = "Next-page",
            description = listOf("Go to the next page."),
            type = "ARROW",
            metaData = mapOf("page_type" to "next")

        )

        return fixedItems
    }

        private fun onLeftClick(menuItemEntity: MenuItemEntity, playerEntity:PlayerEntity, slot:Int){
            // If the repository holds no open menu for the player, the click does nothing.
            val menu = menuRepository.getOpenMenu(playerEntity) ?: return
            val items = menu.items
            val currentPage = menu.page
            // Page count from the number of game configs, rounded up: 46 configs give (46 + 44) / 45
            // = 2. "next" is capped at the last page index, count minus one.
            val totalPages = (configRepository.getConfigs().size + 45 - 1) / 45

            // Any item without a page_type string keeps newPage equal to currentPage.
            val direction = menuItemEntity.metaData["page_type"] as? String
            val newPage = when (direction) {
                "previous" -> (currentPage - 1).coerceAtLeast(0)
                "next" -> (currentPage + 1).coerceAtMost(totalPages - 1)
                else -> currentPage
            }

            when(menuItemEntity.type){
                "ARROW" ->{

                    // A click that cannot move, such as previous on page 0 or next on the last
                    // page, leaves the menu as it is.
                    if (currentPage == newPage) return
                    // With no configs, totalPages is 0, so next is clamped to -1 and stops here.
                    if (newPage < 0) return

                    // The new page is stored on the open menu, so the next click computes its page
                    // from it.
                    menuRepository.getOpenMenu(playerEntity)?.page = newPage
                    val newItems = getItems(newPage)
                    menu.items = newItems
                    updateMenuUseCase(
                        playerEntity,
                        newItems,
                        preserveFixedItems = true,
                    )
                }
                "AIR" ->{   }
                else ->{
                    // The entry is looked up by slot in the open menu's items rather than taken
                    // from the clicked item argument.
                    val clickedItem = items[slot]
                    clickedItem?.let {
                        it.metaData["config_key"]?.let { key ->
                            loadMinigameUseCase(MinigameId(key as String),playerEntity)
                        }
                    }
                    // The inventory closes on any click that is neither an arrow nor air, whether
                    // or not a config key was found.
                    playerEntity.closeInventory()
                }

            }
        }

        private fun onRightClick(menuItemEntity: MenuItemEntity, playerEntity:PlayerEntity, slot:Int){
            val menu = menuRepository.getOpenMenu(playerEntity) ?: return
            val items = menu.items
            val currentPage = menu.page
            // Uses the same page arithmetic as onLeftClick.
            val totalPages = (configRepository.getConfigs().size + 45 - 1) / 45
            val direction = menuItemEntity.metaData["page_type"] as? String
            val newPage = when (direction) {
                "previous" -> (currentPage - 1).coerceAtLeast(0)
                "next" -> (currentPage + 1).coerceAtMost(totalPages - 1)
                else -> currentPage
            }
            when(menuItemEntity.type){
                "ARROW" ->{
                    if (currentPage == newPage) return
                    if (newPage < 0) return
                    // On a right click the items are replaced and sent before the new page number
                    // is written to the open menu.
                    menu.items = getItems(newPage)
                    updateMenuUseCase(
                        playerEntity,
                        menu.items,
                        preserveFixedItems = true,
                    )
                    menuRepository.getOpenMenu(playerEntity)?.page = newPage
                }
                "AIR" ->{ /* do nothing */ }
                else -> {
                    // Logs the slot, the item count and the resolved name at the testing level to
                    // trace the slot lookup.
                    Services.loggerService.testing("Index Item : $slot")

                    // Get the clicked item from the menu's items map
                    val clickedItem = items[slot]
                    Services.loggerService.testing("total items: ${items.size}")
                    Services.loggerService.testing("Clicked Item name: ${clickedItem?.name}")

                    // An entry without a config_key opens nothing; an entry with one opens the
                    // EventEdit menu for that game.
                    clickedItem?.metaData?.get("config_key")?.let { configKey ->
                        openMenuUseCase(MenuId.EventEdit(minigame = MinigameId(configKey as String)),playerEntity)
                    }

                }
            }
        }



}
