// Stand-in for the Paper API: vectors; see README.
package org.bukkit.util

import kotlin.math.sqrt

class Vector(var x: Double, var y: Double, var z: Double) {
    fun length() = sqrt(x * x + y * y + z * z)
    fun multiply(m: Double) = apply { x *= m; y *= m; z *= m }
    fun normalize() = apply { val l = length(); if (l > 0) multiply(1 / l) }
    override fun toString() = "($x,$y,$z)"
}
