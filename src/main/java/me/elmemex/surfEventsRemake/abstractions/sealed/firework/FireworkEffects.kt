/*
 * Look of a firework: burst colors, fade color, and flicker and trail flags.
 */
package me.elmemex.surfEventsRemake.abstractions.sealed.firework

import org.bukkit.Color

data class FireworkEffects(val colors: Set<Color>, val fade: Color, val flicker: Boolean, val trail: Boolean)
