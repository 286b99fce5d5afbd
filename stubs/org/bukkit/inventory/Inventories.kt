// Stand-in for the Paper API: item stacks, inventories and views; see README.
package org.bukkit.inventory

import org.bukkit.Material
import org.bukkit.inventory.meta.*
import standin.plain

class ItemStack(val type: Material, var amount: Int = 1) {
    private var meta: ItemMeta? = null
    /**
     * A fresh ItemMeta comes back even for AIR, unlike Bukkit, which gives null for AIR. Only
     * types whose names start with LEATHER_ get LeatherArmorMeta, and every other type gets a
     * plain ItemMeta.
     */
    var itemMeta: ItemMeta?
        get() = (meta ?: if (type.name.startsWith("LEATHER_")) LeatherArmorMeta() else ItemMeta()).clone()
        set(v) { meta = v?.clone() }

    fun clone() = ItemStack(type, amount).also { it.meta = meta?.clone() }
    fun isSimilar(other: ItemStack?) = other != null && other.type == type && other.itemMeta == itemMeta
    override fun toString() = "$type x$amount" + (meta?.displayName()?.let { " \"${plain(it)}\"" } ?: "")
}

open class Inventory(val size: Int) {
    private val items = arrayOfNulls<ItemStack>(size)
    val contents: Array<ItemStack?> get() = items.copyOf()
    fun getItem(slot: Int): ItemStack? = items.getOrNull(slot)
    fun setItem(slot: Int, item: ItemStack?) { items[slot] = item?.takeIf { !it.type.isAir }?.clone() }
    fun clear() = items.fill(null)
}

class PlayerInventory : Inventory(41) {
    val itemInMainHand: ItemStack get() = getItem(0) ?: ItemStack(Material.AIR)
    var boots: ItemStack?
        get() = getItem(36)
        set(v) = setItem(36, v)
    var leggings: ItemStack?
        get() = getItem(37)
        set(v) = setItem(37, v)
    var chestplate: ItemStack?
        get() = getItem(38)
        set(v) = setItem(38, v)
    var helmet: ItemStack?
        get() = getItem(39)
        set(v) = setItem(39, v)
}

class InventoryView(val topInventory: Inventory)
