// Stand-in for the Paper API: blocks; see README.
package org.bukkit.block

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World

data class Block(val world: World, val x: Int, val y: Int, val z: Int) {
    /**
     * Every position starts as AIR, unlike a Paper world, whose blocks come from generated or
     * loaded terrain.
     */
    var type: Material
        get() = world.blocks[Triple(x, y, z)] ?: Material.AIR
        set(v) { if (v.isAir) world.blocks.remove(Triple(x, y, z)) else world.blocks[Triple(x, y, z)] = v }
    val location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())
}
