/*
 * Data for one menu item: display name, lore lines, item type, stack amount and extra metadata.
 */
package me.elmemex.surfEventsRemake.abstractions.entities

data class MenuItemEntity(
    val name: String,
    val description: List<String>,
    val type: String,
    val amount: Int = 1,
    val metaData: Map<String, Any> = mapOf(),
)
