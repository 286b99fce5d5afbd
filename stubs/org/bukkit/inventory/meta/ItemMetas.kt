// Stand-in for the Paper API: item metas; see README.
package org.bukkit.inventory.meta

import net.kyori.adventure.text.Component
import org.bukkit.Color
import org.bukkit.FireworkEffect

open class ItemMeta {
    private var name: Component? = null
    private var loreLines: List<Component>? = null
    var isUnbreakable = false
    fun displayName(): Component? = name
    fun displayName(name: Component?) { this.name = name }
    fun lore(lines: List<Component>?) { loreLines = lines?.toList() }
    open fun clone(): ItemMeta = copyInto(ItemMeta())
    protected fun <T : ItemMeta> copyInto(m: T): T {
        m.displayName(name); m.lore(loreLines); m.isUnbreakable = isUnbreakable
        return m
    }
    protected open fun fields(): List<Any?> = listOf(name, loreLines, isUnbreakable)
    override fun equals(other: Any?) = other is ItemMeta && other.javaClass == javaClass && other.fields() == fields()
    override fun hashCode() = fields().hashCode()
}

class LeatherArmorMeta : ItemMeta() {
    private var color: Color? = null
    fun setColor(color: Color?) { this.color = color }
    fun getColor(): Color? = color
    override fun clone() = copyInto(LeatherArmorMeta()).also { it.color = color }
    override fun fields() = super.fields() + color
}

/**
 * clone is not overridden, so a clone is a plain ItemMeta without effects or power, and equals
 * ignores both, unlike Bukkit's FireworkMeta.
 */
class FireworkMeta : ItemMeta() {
    private val effects = mutableListOf<FireworkEffect>()
    var power = 1
    fun addEffect(effect: FireworkEffect) { effects += effect }
}
