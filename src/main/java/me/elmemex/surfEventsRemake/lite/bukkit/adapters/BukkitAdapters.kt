/*
 * Converts between the plugin's player, location and sender types and Bukkit's, and spawns game
 * entities. Players are resolved by uuid and worlds by name at call time, so results can be null
 * or have no world.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.adapters

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.LocationEntity
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.entities.SenderEntity
import me.elmemex.surfEventsRemake.abstractions.sealed.GameEntityType
import me.elmemex.surfEventsRemake.lite.bukkit.utils.parseColors
import org.bukkit.Bukkit
import org.bukkit.FireworkEffect
import org.bukkit.Location
import org.bukkit.command.CommandSender
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.EntityType
import org.bukkit.entity.Firework
import org.bukkit.entity.Player

/**
 * Lets the console or any other non-player sender receive messages through SenderEntity, passing
 * each text through parseColors first.
 */
class BukkitConsoleEntity(private val sender: CommandSender) : SenderEntity {
    override fun sendMessage(message: String) {
        sender.sendMessage(parseColors(message))
    }
}

/**
 * Null when no online player has this uuid.
 */
fun PlayerEntity.toBukkit(): Player? = Bukkit.getPlayer(uuid)

fun Player.toPlayerEntity() = PlayerEntity(uniqueId, name)

/** A section `world, x, y, z, yaw, pitch`. */
fun ConfigurationSection.toLocationEntity() = LocationEntity(
    getString("world") ?: "world", getDouble("x"), getDouble("y"), getDouble("z"),
    getDouble("yaw").toFloat(), getDouble("pitch").toFloat(),
)

fun Location.toLocationEntity() = LocationEntity(world?.name ?: "", x, y, z, yaw, pitch)

/** Strings `world,x,y,z`. */
fun List<String>.toLocationEntities() = map { text ->
    val parts = text.split(",").map { it.trim() }
    // Yaw and pitch are left to LocationEntity's four-argument form; "world, 10, 64, -5" gives
    // 10.0, 64.0, -5.0, and fewer than four parts or a non-number throws.
    LocationEntity(parts[0], parts[1].toDouble(), parts[2].toDouble(), parts[3].toDouble())
}

fun LocationEntity.toBukkitLocation() = Location(Bukkit.getWorld(world), x, y, z, yaw, pitch)

fun newLocationEntity(world: String, x: Number, y: Number, z: Number, yaw: Float, pitch: Float) =
    LocationEntity(world, x.toDouble(), y.toDouble(), z.toDouble(), yaw, pitch)

class EntityAdapter {
    /** Spawns the entity and gives its id. */
    fun spawnEntity(type: GameEntityType, location: LocationEntity): UUID {
        val bukkitLocation = location.toBukkitLocation()
        // Throws before anything is spawned when the named world is not loaded.
        val world = bukkitLocation.world ?: error("No world ${location.world}")
        // Boat types become an entity type by suffixing _BOAT, so OAK gives OAK_BOAT, and a name
        // with no such constant throws from valueOf.
        return when (type) {
            is GameEntityType.Boat -> world.spawnEntity(bukkitLocation, EntityType.valueOf("${type.boatType.name}_BOAT"))
            is GameEntityType.FireWork -> (world.spawnEntity(bukkitLocation, EntityType.FIREWORK_ROCKET) as Firework).also {
                val meta = it.fireworkMeta
                meta.addEffect(
                    FireworkEffect.builder().withColor(type.effects.colors).withFade(type.effects.fade)
                        .flicker(type.effects.flicker).trail(type.effects.trail).build()
                )
                meta.power = type.power
                // The meta getter hands back a copy, so the edited meta must be set back on the
                // rocket to take effect.
                it.fireworkMeta = meta
            }
        }.uniqueId
    }
}
