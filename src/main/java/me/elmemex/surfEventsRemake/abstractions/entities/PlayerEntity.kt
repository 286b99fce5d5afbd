/*
 * Wraps a player by UUID and name. The properties and actions go through the online Bukkit player
 * on each use and fall back to fixed values when the player is offline. MinigamePlayer pairs a
 * player with their state in one game, and the Set extension finds a member by UUID.
 */
package me.elmemex.surfEventsRemake.abstractions.entities

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.enums.GamemodeType
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkitLocation
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import me.elmemex.surfEventsRemake.lite.bukkit.utils.parseColors
import org.bukkit.GameMode

/** A player by uuid; every call reaches the online player, and does nothing while they are offline. */
data class PlayerEntity(val uuid: UUID, val name: String) : SenderEntity {
    /**
     * Maps between the Bukkit game mode and GamemodeType by enum name, so both enums need the same
     * four names. It reads SURVIVAL while the player is offline.
     */
    var gameMode: GamemodeType
        get() = GamemodeType.valueOf(toBukkit()?.gameMode?.name ?: GamemodeType.SURVIVAL.name)
        set(value) {
            toBukkit()?.gameMode = GameMode.valueOf(value.name)
        }

    /**
     * Reads 0 while the player is offline.
     */
    var food: Int
        get() = toBukkit()?.foodLevel ?: 0
        set(value) {
            toBukkit()?.foodLevel = value
        }

    /**
     * While the player is offline this gives a location in a world named "" at 0,0,0. isInside
     * against real corners is then false, because the world names differ.
     */
    val location: LocationEntity
        get() = toBukkit()?.location?.toLocationEntity() ?: LocationEntity("", 0.0, 0.0, 0.0)

    /**
     * False while the player is offline.
     */
    fun hasPermission(permission: String) = toBukkit()?.hasPermission(permission) == true

    override fun sendMessage(message: String) {
        // Empty texts are not sent, so a message key left empty in a config sends nothing.
        if (message.isNotEmpty()) toBukkit()?.sendMessage(parseColors(message))
    }

    fun clearInventory() {
        toBukkit()?.inventory?.clear()
    }

    /** With [withVehicle] the player's vehicle is moved, carrying the player. */
    fun teleport(location: LocationEntity?, withVehicle: Boolean = false) {
        val player = toBukkit() ?: return
        val target = location?.toBukkitLocation() ?: return
        // teleport returns a non-null Boolean, so the player is moved directly only when there is
        // no vehicle or withVehicle is false. A failed vehicle teleport does not fall back to
        // moving the player.
        player.vehicle?.takeIf { withVehicle }?.teleport(target) ?: player.teleport(target)
    }

    fun setFlyingState(flying: Boolean) {
        toBukkit()?.apply {
            allowFlight = flying
            isFlying = flying
        }
    }

    fun clearPotionEffects() {
        toBukkit()?.clearActivePotionEffects()
    }

    fun restoreMaxHealth() {
        // Uses the configured HEALTH_VALUE when USE_CUSTOM_HEALTH is on, otherwise 20.0.
        toBukkit()?.health = if (MainConfigSettings.USE_CUSTOM_HEALTH) MainConfigSettings.HEALTH_VALUE else 20.0
    }

    fun closeInventory() {
        toBukkit()?.closeInventory()
    }
}

/**
 * Both fields are immutable. A state change saves a new MinigamePlayer through the game's
 * MinigamePlayersRepository.
 */
class MinigamePlayer(val player: PlayerEntity, val state: PlayerState)

/**
 * Compares by UUID alone, whereas the data class equality of PlayerEntity would also compare the
 * name.
 */
fun Set<MinigamePlayer>.contains(player: PlayerEntity) = any { it.player.uuid == player.uuid }
