/*
 * Shared helpers: colour parsing driven by use-mini-message, conversion to section-sign legacy
 * strings, state filters over a game's player set, inventory access for a PlayerEntity, and a
 * small builder for named items.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.utils

import java.time.DayOfWeek
import java.time.LocalDate
import me.elmemex.surfEventsRemake.abstractions.entities.MenuItemEntity
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.TextDecoration
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Material
import org.bukkit.inventory.ItemStack

enum class SidebarType { PlayersAlive, Custom }

class DayOfWeekMapper {
    /**
     * Uses the system default time zone.
     */
    fun todayAsDomainDay(): DayOfWeek = LocalDate.now().dayOfWeek
}

/** MiniMessage with `use-mini-message`, else `&` colour codes. */
fun parseColors(text: String): Component =
    if (MainConfigSettings.USE_MINI_MESSAGE) MiniMessage.miniMessage().deserialize(text)
    else LegacyComponentSerializer.legacyAmpersand().deserialize(text)

/**
 * Serializes with § colour codes.
 */
fun handleLegacy(component: Component): String = LegacyComponentSerializer.legacySection().serialize(component)

/**
 * Turns & codes into § codes by parsing and reserializing, so "&aHi" becomes "§aHi".
 */
fun legacyParser(text: String): String = handleLegacy(LegacyComponentSerializer.legacyAmpersand().deserialize(text))

/**
 * Each filter returns a new set and leaves the receiver unchanged.
 */
fun Set<MinigamePlayer>.playing() = filter { it.state == PlayerState.ACTIVE }.toSet()

fun Set<MinigamePlayer>.spectating() = filter { it.state == PlayerState.SPECTATOR }.toSet()

/** The players who have not left the game. */
fun Set<MinigamePlayer>.present() = filter { it.state != PlayerState.LEFT }.toSet()

/** Page items keyed by slot: slots 0..44 whatever page they came from. */
fun Map<Int, MenuItemEntity>.remapForPage(page: Int) = mapKeys { (it.key - page * 45).mod(45) }

fun PlayerEntity.setItem(item: ItemStack, slot: Int) {
    // Does nothing for a player who is not online.
    toBukkit()?.inventory?.setItem(slot, item)
}

/**
 * Keys are content slot indexes. Empty slots are left out, and an offline player gives an empty
 * map.
 */
fun inventoryToMap(player: PlayerEntity): Map<Int, ItemStack> =
    player.toBukkit()?.inventory?.contents?.withIndex()?.mapNotNull { (slot, item) -> item?.let { slot to it } }?.toMap()
        ?: emptyMap()

/**
 * Works on one ItemStack and the meta copy taken at construction. name and lore edit the copy, and
 * only build writes it back, so build must come after them; build returns the same stack every
 * time.
 */
class ItemBuilder(material: Material) {
    private val item = ItemStack(material)
    private val meta = item.itemMeta

    // Italic is turned off on the name only. With a null meta, name and lore do nothing.
    fun name(name: String) = apply { meta?.displayName(parseColors(name).decoration(TextDecoration.ITALIC, false)) }

    fun lore(vararg lines: String) = apply { meta?.lore(lines.map { parseColors(it) }) }

    fun amount(amount: Int) = apply { item.amount = amount }

    fun build(): ItemStack = item.also { it.itemMeta = meta }
}
