/*
 * String wrappers with value equality, so equal ids match as map keys.
 */
package me.elmemex.surfEventsRemake.abstractions.values

data class MinigameId(val value: String)

data class MaterialId(val value: String)
