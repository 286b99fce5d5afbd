// Stand-in for the Paper API: entities and players; see README.
package org.bukkit.entity

import net.kyori.adventure.bossbar.BossBar
import net.kyori.adventure.sound.Sound
import net.kyori.adventure.text.Component
import net.kyori.adventure.title.Title
import org.bukkit.*
import org.bukkit.command.CommandSender
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.*
import org.bukkit.inventory.meta.FireworkMeta
import org.bukkit.scoreboard.Scoreboard
import org.bukkit.util.Vector
import standin.plain
import java.util.UUID

enum class EntityType {
    PLAYER, CHICKEN, SNOWBALL, ARROW, ITEM, FIREWORK_ROCKET, OAK_BOAT, SPRUCE_BOAT, BIRCH_BOAT, JUNGLE_BOAT,
    ACACIA_BOAT, DARK_OAK_BOAT, MANGROVE_BOAT, CHERRY_BOAT
}

open class Entity(val type: EntityType, location: Location, val uniqueId: UUID = UUID.randomUUID()) {
    private var loc = location.clone()
    private val riders = mutableListOf<Entity>()
    val location: Location get() = loc.clone()
    val world: World get() = loc.world!!
    var velocity = Vector(0.0, 0.0, 0.0)
    var isValid = true
        private set
    var vehicle: Entity? = null
        private set
    val isInsideVehicle get() = vehicle != null

    init { world.all += this }

    /**
     * A mount carries its riders along and a rider stays mounted, unlike Bukkit, where teleporting
     * an entity with passengers fails and a rider is dismounted first.
     */
    fun teleport(location: Location): Boolean {
        val w = location.world ?: world
        if (w !== world) { world.all -= this; w.all += this }
        loc = location.clone().also { it.world = w }
        riders.forEach { it.teleport(location) }
        return true
    }

    fun remove() {
        riders.toList().forEach { removePassenger(it) }
        vehicle?.removePassenger(this)
        isValid = false
        world.all -= this
    }

    fun addPassenger(e: Entity): Boolean {
        if (e === this || e in riders) return false
        e.vehicle?.removePassenger(e)
        riders += e
        e.vehicle = this
        e.teleport(loc)
        return true
    }

    /**
     * No EntityDismountEvent is fired, unlike Paper, where removing a passenger fires one that can
     * cancel the removal.
     */
    fun removePassenger(e: Entity): Boolean {
        if (!riders.remove(e)) return false
        e.vehicle = null
        return true
    }
}

open class LivingEntity(type: EntityType, location: Location, uuid: UUID = UUID.randomUUID()) : Entity(type, location, uuid) {
    var health = 20.0
    var lastLaunched: Projectile? = null
    /**
     * Always true, since no effects are tracked, unlike Paper, where the result tells whether any
     * effect was removed.
     */
    fun clearActivePotionEffects() = true
    fun <T : Projectile> launchProjectile(type: Class<T>): T {
        val eye = location.apply { y += 1.62 }
        val p = if (type == Snowball::class.java) Snowball(eye) else Arrow(eye)
        p.velocity = eye.direction
        p.shooter = this
        lastLaunched = p
        return type.cast(p)
    }
}

open class HumanEntity(type: EntityType, location: Location, uuid: UUID) : LivingEntity(type, location, uuid) {
    val inventory = PlayerInventory()
    private val crafting = Inventory(5)
    private var top: Inventory? = null
    var gameMode = GameMode.SURVIVAL
    val openInventory get() = InventoryView(top ?: crafting)

    /**
     * The inventory that was already open gets no InventoryCloseEvent, and no InventoryOpenEvent
     * is fired, unlike Bukkit, which fires both.
     */
    fun openInventory(inv: Inventory) {
        top = inv
        (this as Player).say("opened inventory (${inv.size} slots)")
    }

    fun closeInventory() {
        if (top == null) return
        Bukkit.getPluginManager().callEvent(InventoryCloseEvent(this))
        top = null
    }
}

class Player(val name: String, location: Location, uuid: UUID) :
    HumanEntity(EntityType.PLAYER, location, uuid), OfflinePlayer, CommandSender {
    var foodLevel = 20
    var level = 0
    var exp = 0f
    var allowFlight = false
    var isFlying = false
    var scoreboard: Scoreboard = Bukkit.getScoreboardManager().mainScoreboard
    var isOnline = true
    val permissions: MutableSet<String> = LinkedHashSet()
    val shown: MutableList<String> = mutableListOf()
    val bossBars: MutableSet<BossBar> = LinkedHashSet()
    private val barListener = object : BossBar.Listener {
        override fun bossBarNameChanged(bar: BossBar, oldName: Component, newName: Component) = say("bossbar: ${plain(newName)}")
    }

    internal fun say(line: String) {
        shown += line
        Bukkit.server.emit("[$name] $line")
    }

    fun updateInventory() {}
    override fun hasPermission(name: String) = name in permissions || "*" in permissions
    override fun sendMessage(message: Component) = say("chat: ${plain(message)}")
    override fun sendActionBar(message: Component) = say("actionbar: ${plain(message)}")
    override fun showTitle(title: Title) = say("title: ${plain(title.title())} / ${plain(title.subtitle())}")
    override fun playSound(sound: Sound) = say("sound: ${sound.name().asString()}")

    override fun showBossBar(bar: BossBar) {
        if (!bossBars.add(bar)) return
        bar.addListener(barListener)
        say("bossbar: ${plain(bar.name())}")
    }

    override fun hideBossBar(bar: BossBar) {
        if (bossBars.remove(bar)) bar.removeListener(barListener)
    }

    override fun toString() = "Player($name)"
}

open class Projectile(type: EntityType, location: Location) : Entity(type, location) {
    var shooter: Any? = null
}

class Snowball(location: Location) : Projectile(EntityType.SNOWBALL, location)
class Arrow(location: Location) : Projectile(EntityType.ARROW, location)
class Chicken(location: Location) : LivingEntity(EntityType.CHICKEN, location)
class Boat(type: EntityType, location: Location) : Entity(type, location)
class Item(location: Location, val itemStack: ItemStack) : Entity(EntityType.ITEM, location)
class Firework(location: Location) : Entity(EntityType.FIREWORK_ROCKET, location) {
    var fireworkMeta = FireworkMeta()
}
