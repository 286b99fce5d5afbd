// Stand-in for the Paper API: item stacks, inventories and views; see README.
package org.bukkit.inventory

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.meta.*
import standin.plain

class ItemStack(var type: Material, var amount: Int = 1) {
    private var meta: ItemMeta? = null
    var itemMeta: ItemMeta?
        get() = (meta ?: when {
            type.name.startsWith("LEATHER_") -> LeatherArmorMeta()
            type == Material.FIREWORK_ROCKET -> FireworkMeta()
            else -> ItemMeta()
        }).clone()
        set(v) { meta = v?.clone() }

    fun clone() = ItemStack(type, amount).also { it.meta = meta?.clone() }
    fun isSimilar(other: ItemStack?) = other != null && other.type == type && other.itemMeta == itemMeta
    override fun equals(other: Any?) = other is ItemStack && other.amount == amount && isSimilar(other)
    override fun hashCode() = type.hashCode() * 31 + amount
    override fun toString() = "$type x$amount" + (meta?.displayName()?.let { " \"${plain(it)}\"" } ?: "")
}

open class Inventory(val size: Int, val holder: Any? = null) {
    private val items = arrayOfNulls<ItemStack>(size)
    protected open val storageSize get() = size
    val contents: Array<ItemStack?> get() = items.copyOf()
    fun getItem(slot: Int): ItemStack? = items.getOrNull(slot)
    fun setItem(slot: Int, item: ItemStack?) { items[slot] = item?.takeIf { !it.type.isAir }?.clone() }
    fun clear() = items.fill(null)
    fun setContents(items: Array<ItemStack?>) { clear(); items.forEachIndexed { i, it -> if (i < size) setItem(i, it) } }

    fun addItem(vararg items: ItemStack): HashMap<Int, ItemStack> {
        val left = HashMap<Int, ItemStack>()
        items.forEachIndexed { idx, stack ->
            var n = stack.amount
            for (i in 0 until storageSize) {
                val cur = this.items[i]
                if (n > 0 && cur != null && cur.isSimilar(stack) && cur.amount < 64) {
                    val add = minOf(n, 64 - cur.amount); cur.amount += add; n -= add
                }
            }
            for (i in 0 until storageSize) if (n > 0 && this.items[i] == null) {
                val add = minOf(n, 64); this.items[i] = stack.clone().also { it.amount = add }; n -= add
            }
            if (n > 0) left[idx] = stack.clone().also { it.amount = n }
        }
        return left
    }
}

class PlayerInventory : Inventory(41) {
    override val storageSize get() = 36
    var heldItemSlot = 0
    var itemInMainHand: ItemStack
        get() = getItem(heldItemSlot) ?: ItemStack(Material.AIR)
        set(v) = setItem(heldItemSlot, v)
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

class InventoryView(val topInventory: Inventory, val bottomInventory: Inventory, val player: Player)
