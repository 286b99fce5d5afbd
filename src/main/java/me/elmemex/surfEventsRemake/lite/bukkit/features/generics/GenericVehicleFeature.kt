/*
 * Tracks which vehicle entity each player was seated in, storing the pair only when both the
 * online player and the vehicle entity are found.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.features.generics

import java.util.UUID
import me.elmemex.surfEventsRemake.lite.bukkit.features.VehicleFeature
import org.bukkit.Bukkit

/** Seats players in spawned vehicles; removing a player removes their vehicle. */
class GenericVehicleFeature : VehicleFeature {
    private val vehicles = mutableMapOf<UUID, UUID>()

    override fun addPlayerToVehicle(playerId: UUID, vehicleId: UUID) {
        val player = Bukkit.getPlayer(playerId) ?: return
        Bukkit.getEntity(vehicleId)?.addPassenger(player) ?: return
        vehicles[playerId] = vehicleId
    }

    override fun removePlayerFromVehicle(playerId: UUID) {
        // An untracked player or a vanished vehicle stops here; the map entry is dropped either
        // way.
        val vehicle = vehicles.remove(playerId)?.let { Bukkit.getEntity(it) } ?: return
        Bukkit.getPlayer(playerId)?.let { vehicle.removePassenger(it) }
        vehicle.remove()
    }
}
