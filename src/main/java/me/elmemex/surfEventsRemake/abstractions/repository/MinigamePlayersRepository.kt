/*
 * Stores one game's players as MinigamePlayer entries keyed by uuid, and offers a filter that
 * picks the participants out of a set of them.
 */
package me.elmemex.surfEventsRemake.abstractions.repository

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState

/**
 * Keeps only players whose state is ACTIVE and returns them as a new set.
 */
fun Set<MinigamePlayer>.participants() : Set<MinigamePlayer> {
    return filter { it.state == PlayerState.ACTIVE }.filter { it.state != PlayerState.SPECTATOR }.toSet()
}

/** The players of one game by uuid; saving a player again replaces their state. */
class MinigamePlayersRepository {
    private val players = linkedMapOf<UUID, MinigamePlayer>()

    fun save(player: PlayerEntity, state: PlayerState) {
        players[player.uuid] = MinigamePlayer(player, state)
    }

    fun get(uuid: UUID): MinigamePlayer? = players[uuid]

    fun all(): Set<MinigamePlayer> = players.values.toSet()
}
