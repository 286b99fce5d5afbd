// Stand-in for the Paper API: the in-memory server, its console program and test harness; see README.
package standin

import me.clip.placeholderapi.expansion.PlaceholderExpansion
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.*
import org.bukkit.command.*
import org.bukkit.entity.*
import org.bukkit.event.block.Action
import org.bukkit.event.entity.ProjectileHitEvent
import org.bukkit.event.inventory.*
import org.bukkit.event.player.*
import org.bukkit.inventory.Inventory
import org.bukkit.plugin.*
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitScheduler
import org.bukkit.scoreboard.*
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.io.PrintStream
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.roundToInt
import kotlin.system.exitProcess

internal fun plain(c: Component): String = PlainTextComponentSerializer.plainText().serialize(c)

class StandInServer(val root: File, val out: PrintStream = System.out) {
    init { Bukkit.server = this }

    val worlds = mutableListOf(World("world"))
    val console = ConsoleCommandSender()
    val scheduler = BukkitScheduler()
    val scoreboardManager = ScoreboardManager()
    val pluginManager = PluginManager()
    val players = LinkedHashMap<String, Player>()
    val expansions = LinkedHashMap<String, PlaceholderExpansion>()
    val commands = LinkedHashMap<String, PluginCommand>()
    var plugin: JavaPlugin? = null
        private set
    var realTime = false
    var waitTicks = 0
    var stopped = false
        private set
    private var capture: StringBuilder? = null

    init { pluginManager.plugins["PlaceholderAPI"] = object : Plugin { override val name = "PlaceholderAPI" } }

    fun emit(line: String) {
        out.println(line)
        capture?.append(line)?.append('\n')
    }

    fun enable() {
        val yml = Thread.currentThread().contextClassLoader.getResourceAsStream("plugin.yml")
            ?: error("plugin.yml not found on the classpath")
        val desc = yml.use { Yaml().load<Map<String, Any?>>(it) }
        (desc["commands"] as? Map<*, *>)?.keys?.forEach { commands[it.toString().lowercase()] = PluginCommand(it.toString()) }
        JavaPlugin.pendingName = desc["name"].toString()
        val p = try {
            Class.forName(desc["main"].toString()).getDeclaredConstructor().newInstance() as JavaPlugin
        } finally { JavaPlugin.pendingName = null }
        pluginManager.plugins[p.name] = p
        plugin = p
        p.isEnabled = true
        p.onEnable()
    }

    fun disable() {
        plugin?.let { pluginManager.disablePlugin(it) }
    }

    // Each tick runs only scheduled tasks, so entities do not move and projectiles do not fly,
    // unlike a Paper server.
    fun tick(n: Int = 1) = repeat(n) { scheduler.tick() }

    fun join(name: String): Player {
        val old = players[name.lowercase()]
        if (old != null && old.isOnline) quit(name)
        // Every join starts at 0.5, 64, 0.5 in the first world with an empty inventory and default
        // stats, keeping only the UUID and permissions, unlike Paper, which restores a returning
        // player's saved data.
        val p = Player(name, Location(worlds[0], 0.5, 64.0, 0.5), old?.uniqueId ?: UUID.randomUUID())
        old?.let { p.permissions += it.permissions }
        players[name.lowercase()] = p
        pluginManager.callEvent(PlayerJoinEvent(p))
        return p
    }

    fun quit(name: String) {
        val p = player(name)
        if (!p.isOnline) return
        pluginManager.callEvent(PlayerQuitEvent(p))
        p.isOnline = false
        p.remove()
    }

    fun player(name: String): Player = players[name.lowercase()] ?: error("no player named $name")

    internal fun dispatch(sender: CommandSender, line: String, console: Boolean): Boolean {
        val parts = line.trim().removePrefix("/").split(Regex("\\s+"))
        val cmd = commands[parts[0].lowercase()]
        if (cmd == null) {
            // A player gets no message for an unknown command, only this server line, unlike
            // Bukkit, which tells the player the command is unknown.
            emit(if (console) "[server] ran command: $line" else "[server] unknown command")
            return console
        }
        // The executor's result is ignored and the command's permission is not checked, unlike
        // Bukkit, which tests that permission and sends the usage text when the executor returns
        // false.
        cmd.executor?.onCommand(sender, cmd, parts[0], parts.drop(1).toTypedArray())
        return true
    }

    fun run(line: String): String {
        val sb = StringBuilder()
        capture = sb
        try {
            exec(line.trim())
        } catch (e: Exception) {
            emit("[server] error: $e")
            e.printStackTrace()
        } finally {
            capture = null
        }
        return sb.toString().trimEnd('\n')
    }

    private fun exec(line: String) {
        if (line.isEmpty() || line.startsWith("#")) return
        val a = line.split(Regex("\\s+"))
        val colon = Regex("^(\\w+):\\s*(/.*)$").find(line)
        fun loc(p: Player, i: Int) = Location(p.world, a[i].toDouble(), a[i + 1].toDouble(), a[i + 2].toDouble(), p.location.yaw, p.location.pitch)
        when {
            colon != null -> dispatch(player(colon.groupValues[1]), colon.groupValues[2], false)
            line.startsWith("/") -> dispatch(console, line.substring(1), true)
            a[0] == "join" && a.size == 2 -> join(a[1])
            a[0] == "quit" && a.size == 2 -> quit(a[1])
            a[0] == "perm" && a.size == 3 -> player(a[1]).permissions += a[2]
            a[0] == "wait" && a.size == 2 -> (a[1].toDouble() * 20).roundToInt().let { if (realTime) waitTicks = it else tick(it) }
            a[0] == "tick" && a.size == 2 -> tick(a[1].toInt())
            a[0] == "tp" && (a.size == 5 || a.size == 7) -> player(a[1]).let { p ->
                val to = loc(p, 2).also { if (a.size == 7) { it.yaw = a[5].toFloat(); it.pitch = a[6].toFloat() } }
                (p.vehicle ?: p).teleport(to)
            }
            a[0] == "fill" && a.size == 8 -> {
                val n = a.subList(1, 7).map { it.toInt() }
                val m = Material.valueOf(a[7].uppercase())
                for (x in minOf(n[0], n[3])..maxOf(n[0], n[3])) for (y in minOf(n[1], n[4])..maxOf(n[1], n[4]))
                    for (z in minOf(n[2], n[5])..maxOf(n[2], n[5])) worlds[0].getBlockAt(x, y, z).type = m
            }
            a[0] == "block" && a.size == 4 ->
                emit("[server] block ${a[1]} ${a[2]} ${a[3]}: ${worlds[0].getBlockAt(a[1].toInt(), a[2].toInt(), a[3].toInt()).type}")
            a[0] == "click" && a.size in 3..4 -> player(a[1]).let { p ->
                val click = if (a.getOrNull(3) == "right") ClickType.RIGHT else ClickType.LEFT
                pluginManager.callEvent(InventoryClickEvent(p, a[2].toInt(), click))
            }
            a[0] == "use" && a.size == 3 -> player(a[1]).let { p ->
                val item = p.inventory.itemInMainHand.takeIf { !it.type.isAir }
                val action = if (a[2] == "left") Action.LEFT_CLICK_AIR else Action.RIGHT_CLICK_AIR
                pluginManager.callEvent(PlayerInteractEvent(p, action, item))
            }
            a[0] == "hit" && (a.size == 3 || a.size == 5) -> player(a[1]).let { p ->
                val proj = p.lastLaunched?.takeIf { it.isValid } ?: p.launchProjectile(Arrow::class.java)
                val event = if (a.size == 5) ProjectileHitEvent(proj, null, loc(p, 2).block)
                else ProjectileHitEvent(proj, player(a[2]), null)
                pluginManager.callEvent(event)
                proj.remove()
            }
            a[0] == "look" && a.size == 2 -> look(player(a[1]))
            a[0] == "papi" && a.size == 3 -> papi(player(a[1]), a[2])
            a[0] == "stop" -> { disable(); stopped = true }
            else -> emit("[server] usage: join|quit NAME, perm NAME NODE, NAME: /CMD, /CMD, wait S, tick N, tp NAME X Y Z, " +
                "fill X1 Y1 Z1 X2 Y2 Z2 MAT, block X Y Z, click NAME SLOT [right], use NAME left|right, " +
                "hit NAME X Y Z|VICTIM, look NAME, papi NAME PARAMS, stop")
        }
    }

    private fun papi(p: Player, params: String) {
        val expansion = expansions[params.substringBefore('_').lowercase()]
        emit("[server] papi: ${expansion?.onRequest(p, params.substringAfter('_', ""))}")
    }

    private fun look(p: Player) {
        val l = p.location
        val lines = mutableListOf("[server] look ${p.name}${if (p.isOnline) "" else " (offline)"}")
        lines += "  location: $l yaw=${l.yaw} pitch=${l.pitch}"
        lines += "  gamemode: ${p.gameMode}, health: ${p.health}, food: ${p.foodLevel}, level: ${p.level}, " +
            "flying: ${p.isFlying}, allowFlight: ${p.allowFlight}"
        lines += "  vehicle: ${p.vehicle?.type ?: "none"}"
        fun items(inv: Inventory) = inv.contents.withIndex().filter { it.value != null }
            .joinToString("") { " ${it.index}: ${it.value};" }.ifEmpty { " empty" }
        val top = p.openInventory.topInventory
        lines += "  inventory:" + items(p.inventory)
        lines += "  open (${top.size} slots):" + items(top)
        val side = p.scoreboard.getObjective(DisplaySlot.SIDEBAR)
        if (side == null) lines += "  sidebar: none" else {
            lines += "  sidebar: ${plain(side.displayName)}"
            side.scores.sortedByDescending { it.score }.forEach { lines += "    ${it.score} ${plain(LegacyComponentSerializer.legacySection().deserialize(it.entry))}" }
        }
        lines += "  bossbars:" + p.bossBars.joinToString("") { " ${plain(it.name())} (${it.progress()});" }.ifEmpty { " none" }
        lines.forEach(::emit)
    }
}

fun main() {
    val server = StandInServer(File("run"))
    server.realTime = true
    server.enable()
    val eofMark = "\u0000EOF"
    val queue = LinkedBlockingQueue<String>()
    Thread {
        System.`in`.bufferedReader().forEachLine { queue.put(it) }
        queue.put(eofMark)
    }.apply { isDaemon = true }.start()
    var eof = false
    var next = System.nanoTime()
    while (!server.stopped) {
        while (server.waitTicks == 0 && !eof && !server.stopped) {
            val line = queue.poll() ?: break
            if (line == eofMark) eof = true else server.run(line)
            next = maxOf(next, System.nanoTime()) // a line that ran ticks at once is not caught up on
        }
        if (server.stopped) break
        if (eof && server.waitTicks == 0) { server.run("stop"); break }
        server.tick()
        if (server.waitTicks > 0) server.waitTicks--
        next += 50_000_000L
        val sleep = next - System.nanoTime()
        if (sleep > 0) Thread.sleep(sleep / 1_000_000, (sleep % 1_000_000).toInt())
    }
    generateSequence { queue.poll() }.takeWhile { it != eofMark }.forEach { server.run(it) }
    server.out.flush()
    exitProcess(0)
}
