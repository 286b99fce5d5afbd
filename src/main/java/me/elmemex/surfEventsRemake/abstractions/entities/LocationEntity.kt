/*
 * A position in a world known by name, with helpers that test whether it lies in a block box and
 * that read or set blocks through Bukkit. An unknown world makes block reads report AIR and block
 * writes do nothing.
 */
package me.elmemex.surfEventsRemake.abstractions.entities

import kotlin.math.max
import kotlin.math.min
import org.bukkit.Bukkit
import org.bukkit.Material

data class LocationEntity(
    val world: String,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float = 0f,
    val pitch: Float = 0f,
) {
    /** Inside the box of whole blocks between both corners, edges included. */
    fun isInside(corner1: LocationEntity, corner2: LocationEntity): Boolean {
        if (world != corner1.world || world != corner2.world) return false
        // The lower bound is cut to a whole number by toInt, and the upper bound is exclusive, one
        // past the larger corner's block. Example: corners x = 2.7 and 5.2 accept 2.0 <= x < 6.
        fun between(value: Double, a: Double, b: Double) = value >= min(a, b).toInt() && value < max(a, b).toInt() + 1
        return between(x, corner1.x, corner2.x) && between(y, corner1.y, corner2.y) && between(z, corner1.z, corner2.z)
    }

    fun placeBlockAt(x: Int, y: Int, z: Int, material: String) {
        // The name is upper-cased first, so "stone" becomes STONE. Material.valueOf throws
        // IllegalArgumentException for a name with no matching material.
        Bukkit.getWorld(world)?.getBlockAt(x, y, z)?.type = Material.valueOf(material.uppercase())
    }

    /**
     * The coordinates are cut to whole numbers with toInt before the block is looked up.
     */
    fun blockMaterialAt(): String =
        Bukkit.getWorld(world)?.getBlockAt(x.toInt(), y.toInt(), z.toInt())?.type?.name ?: Material.AIR.name
}

/** minX, maxX, minZ, maxZ of the block columns between both corners. */
fun getMinAndMaxLocs(corner1: LocationEntity, corner2: LocationEntity): List<Int> = listOf(
    min(corner1.x, corner2.x).toInt(), max(corner1.x, corner2.x).toInt(),
    min(corner1.z, corner2.z).toInt(), max(corner1.z, corner2.z).toInt(),
)
