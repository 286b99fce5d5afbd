/*
 * GameId is a second name for MinigameId, the same type.
 */
package me.elmemex.surfEventsRemake.abstractions.game

import me.elmemex.surfEventsRemake.abstractions.values.MinigameId

typealias GameId = MinigameId
