// Stand-in for the Paper API: Bukkit facade, worlds, locations, colors, firework effects; see README.
package org.bukkit

import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.entity.*
import org.bukkit.inventory.Inventory
import org.bukkit.util.Vector
import standin.StandInServer
import java.util.UUID
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

object Bukkit {
    lateinit var server: StandInServer
    fun getPluginManager() = server.pluginManager
    fun getScheduler() = server.scheduler
    fun getScoreboardManager() = server.scoreboardManager
    /**
     * The holder is dropped and any size is taken, unlike Bukkit, which keeps the holder and
     * rejects sizes that are not a multiple of 9 from 9 to 54.
     */
    fun createInventory(holder: Any?, size: Int) = Inventory(size)
    fun getConsoleSender() = server.console
    fun getOnlinePlayers(): Collection<Player> = server.players.values.filter { it.isOnline }
    fun getPlayer(uuid: UUID): Player? = getOnlinePlayers().firstOrNull { it.uniqueId == uuid }
    fun getPlayerExact(name: String): Player? = getOnlinePlayers().firstOrNull { it.name.equals(name, true) }
    fun getWorld(name: String): World? = server.worlds.firstOrNull { it.name == name }
    fun getEntity(uuid: UUID): Entity? = server.worlds.flatMap { it.all }.firstOrNull { it.uniqueId == uuid }
    /**
     * An unknown command gives true here whoever the sender is, unlike Bukkit, which answers
     * false.
     */
    fun dispatchCommand(sender: CommandSender, commandLine: String): Boolean = server.dispatch(sender, commandLine, true)
}

interface OfflinePlayer {
    val uniqueId: UUID
}

class Color private constructor(val rgb: Int) {
    override fun toString() = "#%06X".format(rgb)

    companion object {
        val RED = Color(0xFF0000)
        val GREEN = Color(0x00FF00)
        val BLUE = Color(0x0000FF)
        val WHITE = Color(0xFFFFFF)
    }
}

class FireworkEffect private constructor(val colors: List<Color>, val fadeColors: List<Color>, val hasFlicker: Boolean, val hasTrail: Boolean) {
    class Builder internal constructor() {
        private val colors = mutableListOf<Color>()
        private val fades = mutableListOf<Color>()
        private var flicker = false
        private var trail = false
        fun withColor(colors: Iterable<Color>) = apply { this.colors += colors }
        fun withFade(color: Color) = apply { fades += color }
        fun flicker(b: Boolean) = apply { flicker = b }
        fun trail(b: Boolean) = apply { trail = b }
        fun build() = FireworkEffect(colors.toList(), fades.toList(), flicker, trail)
    }

    companion object {
        fun builder() = Builder()
    }
}

class Location(var world: World?, var x: Double, var y: Double, var z: Double, var yaw: Float = 0f, var pitch: Float = 0f) {
    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()
    val block: Block get() = world!!.getBlockAt(blockX, blockY, blockZ)
    val direction: Vector
        get() {
            val yr = Math.toRadians(yaw.toDouble())
            val pr = Math.toRadians(pitch.toDouble())
            return Vector(-sin(yr) * cos(pr), -sin(pr), cos(yr) * cos(pr))
        }
    fun clone() = Location(world, x, y, z, yaw, pitch)
    override fun toString() = "${world?.name},$x,$y,$z"
}

class World(val name: String) {
    val blocks = HashMap<Triple<Int, Int, Int>, Material>()
    internal val all = mutableListOf<Entity>()
    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)
    /**
     * Only fireworks and boat types get their own classes, and CHICKEN and every other type give a
     * plain Entity, unlike Bukkit, which spawns the entity class that belongs to the type.
     */
    fun spawnEntity(location: Location, type: EntityType): Entity {
        val at = location.clone().also { it.world = this }
        return when {
            type == EntityType.FIREWORK_ROCKET -> Firework(at)
            type.name.endsWith("_BOAT") -> Boat(type, at)
            else -> Entity(type, at)
        }
    }
}
