/*
 * Two capability interfaces: click hooks that get the raw Bukkit event along with the game's
 * player record, and vehicle seating keyed by player and vehicle uuid.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.features

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerInteractEvent

/** A game that gets its players' clicks. */
interface InteractionFeature {
    fun onLeftClick(minigamePlayer: MinigamePlayer, event: PlayerInteractEvent)

    fun onRightClick(minigamePlayer: MinigamePlayer, event: PlayerInteractEvent)

    fun onRightClickEntity(minigamePlayer: MinigamePlayer, event: PlayerInteractAtEntityEvent)
}

interface VehicleFeature {
    fun addPlayerToVehicle(playerId: UUID, vehicleId: UUID)

    /**
     * Takes only the player id, so an implementation must remember each player's vehicle.
     */
    fun removePlayerFromVehicle(playerId: UUID)
}
