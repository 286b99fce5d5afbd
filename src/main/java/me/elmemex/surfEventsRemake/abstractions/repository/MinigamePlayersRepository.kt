package me.elmemex.surfEventsRemake.abstractions.repository

import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState

/**
 * Only ACTIVE players count, so the second filter never removes anything once the first has run.
 */
fun Set<MinigamePlayer>.participants() : Set<MinigamePlayer> {
    return filter { it.state == PlayerState.ACTIVE }.filter { it.state != PlayerState.SPECTATOR }.toSet()
}
