// Stand-in for the Paper API: vectors; see README.
package org.bukkit.util

import kotlin.math.sqrt

class Vector(var x: Double, var y: Double, var z: Double) {
    fun multiply(m: Double) = apply { x *= m; y *= m; z *= m }
    /**
     * A zero vector stays zero here; Bukkit's gives NaN.
     */
    fun normalize() = apply { val l = sqrt(x * x + y * y + z * z); if (l > 0) multiply(1 / l) }
}
