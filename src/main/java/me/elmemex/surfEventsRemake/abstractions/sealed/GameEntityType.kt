/*
 * Entity kinds a game can describe: a firework with its effects and power, or a boat of a given
 * wood.
 */
package me.elmemex.surfEventsRemake.abstractions.sealed

import me.elmemex.surfEventsRemake.abstractions.enums.BoatTypeEnum
import me.elmemex.surfEventsRemake.abstractions.sealed.firework.FireworkEffects

sealed class GameEntityType {
    data class FireWork(val effects: FireworkEffects, val power: Int) : GameEntityType()

    data class Boat(val boatType: BoatTypeEnum) : GameEntityType()
}
