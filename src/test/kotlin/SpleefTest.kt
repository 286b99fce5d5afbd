/*
 * Plays spleef on a snow floor filled from 300/63/300 to 310/63/310 with three players. block()
 * reads a block's type from the last ": " of the "block x y z" output. One test checks that a hit
 * breaks nearby snow but not other blocks, eliminates players below the floor, and restores the
 * floor after the game. The other fires events by hand to check which spawns, regeneration and
 * pickups are cancelled, and that disabling restores both the floor and the player.
 */
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Chicken
import org.bukkit.entity.Item
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.entity.CreatureSpawnEvent
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason
import org.bukkit.event.entity.EntityPickupItemEvent
import org.bukkit.event.entity.EntityRegainHealthEvent
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason
import org.bukkit.inventory.ItemStack
import standin.StandInServer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SpleefTest {
    private fun runningGame(): StandInServer {
        val server = testServer { it.edit("games/spleef/config.yml", "settings.warmup-time" to 1, "settings.countdown-time" to 1) }
        // An 11×11 snow floor at y 63 is the arena.
        server.run("fill 300 63 300 310 63 310 snow_block")
        server.players("alice", "bob", "carol")
        server.run("/surfevents start spleef")
        listOf("alice", "bob", "carol").forEach { server.run("$it: /surfevents join spleef") }
        // 45 ticks pass the one-second warmup and countdown.
        server.tick(45)
        return server
    }

    private fun StandInServer.block(at: String) = run("block $at").substringAfterLast(": ")

    @Test
    fun `a hit breaks the area and the floor is restored after the game`() {
        val server = runningGame()
        server.run("fill 304 63 304 304 63 304 stone")
        server.run("hit alice 303 63 303")
        // The hit also clears the diagonal neighbour at 302/63/302, while the stone at 304 stays.
        // So only snow is broken.
        assertEquals(listOf("AIR", "AIR", "STONE"), listOf("303 63 303", "302 63 302", "304 63 304").map { server.block(it) })
        // Snow at x 299 lies just outside the filled floor. Hitting it leaves the floor's edge
        // block at 300 in place.
        server.run("fill 299 63 300 299 63 300 snow_block")
        server.run("hit alice 299 63 300")
        assertEquals("SNOW_BLOCK", server.block("300 63 300"))

        // Both players are dropped under the floor, which leaves alice as the winner.
        server.run("tp bob 305 50 305")
        server.run("tp carol 305 50 305")
        server.tick(10)
        assertTrue("chat: bob is out." in server.player("alice").shown)
        assertTrue("title: You won! / Spleef" in server.player("alice").shown)
        // Five seconds and five ticks after the end, the broken block is snow again.
        server.tick(5 * 20 + 5)
        assertEquals("SNOW_BLOCK", server.block("303 63 303"))
    }

    @Test
    fun `egg chickens, regeneration and pick-ups are cancelled, and a stop puts the floor back`() {
        val server = runningGame()
        val alice = server.player("alice")
        // Fires an event through the plugin manager and returns whether a listener cancelled it.
        fun <T> cancelled(event: T): Boolean where T : Event, T : Cancellable {
            Bukkit.getPluginManager().callEvent(event)
            return event.isCancelled
        }
        val inArena = Location(server.worlds[0], 305.0, 63.0, 305.0)
        // Only an egg spawn inside the arena is cancelled. A natural spawn, and an egg spawn at
        // 0/64/0, get through.
        assertTrue(cancelled(CreatureSpawnEvent(Chicken(inArena), SpawnReason.EGG)))
        assertFalse(cancelled(CreatureSpawnEvent(Chicken(inArena), SpawnReason.NATURAL)))
        assertFalse(cancelled(CreatureSpawnEvent(Chicken(Location(server.worlds[0], 0.0, 64.0, 0.0)), SpawnReason.EGG)))
        // Regeneration with reason REGEN is cancelled, and CUSTOM is not.
        assertTrue(cancelled(EntityRegainHealthEvent(alice, 1.0, RegainReason.REGEN)))
        assertFalse(cancelled(EntityRegainHealthEvent(alice, 1.0, RegainReason.CUSTOM)))
        val item = Item(inArena, ItemStack(Material.SNOWBALL))
        // The pickup is cancelled and the item is removed.
        assertTrue(cancelled(EntityPickupItemEvent(alice, item)))
        assertFalse(item.isValid)
        server.run("hit alice 303 63 303")
        // Disabling mid-game puts the broken block back and returns alice to 0.5/64/0.5.
        server.disable()
        assertEquals("SNOW_BLOCK", server.block("303 63 303"))
        assertEquals(Triple(0.5, 64.0, 0.5), alice.location.let { Triple(it.x, it.y, it.z) })
    }
}
