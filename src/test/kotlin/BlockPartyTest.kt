/*
 * Plays Block Party games on a test server and checks what happens during rounds. startGame
 * shortens the game's timings, adds and joins the named players, and ticks past the warmup. The
 * helper extensions move a player over the middle of the floor, read the 5×5 floor at y 63, and
 * pick out action-bar lines. The tests then check the colour prompt, which blocks are removed, who
 * is eliminated and who is given the win.
 */
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import standin.StandInServer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class BlockPartyTest {
    private fun startGame(vararg names: String): StandInServer {
        val server = testServer {
            // The prompt's first ": 2s" comes from starting-time 2.0. Later rounds reach ": 1s",
            // the minimum-time. random-blocks allows only red and blue wool, so after a round
            // every floor block is either the called colour or air.
            it.edit("games/blockparty/config.yml", "settings.warmup-time" to 1, "settings.use-countdown" to false,
                "settings.starting-time" to 2.0, "settings.interval-time" to 1.5, "settings.minimum-time" to 1.0,
                "settings.random-blocks" to listOf("RED_WOOL", "BLUE_WOOL"))
        }
        server.players(*names)
        server.run("/surfevents start blockparty")
        names.forEach { server.run("$it: /surfevents join blockparty") }
        // 21 ticks cover the one-second warmup and one more tick.
        server.tick(21)
        return server
    }

    private fun StandInServer.below(name: String, y: Double) = player(name).teleport(Location(worlds[0], 102.0, y, 102.0))

    /**
     * Covers the 25 blocks at x and z 100..104, y 63. below() places a player over the middle
     * column at 102/102, at the height it is given.
     */
    private fun StandInServer.floor() = (100..104).flatMap { x -> (100..104).map { z -> worlds[0].getBlockAt(x, 63, z).type } }

    private fun StandInServer.actionbars(name: String) = player(name).shown.filter { it.startsWith("actionbar:") }

    @Test
    fun `a round removes every other block and eliminates a player below the floor`() {
        val server = startGame("alice", "bob", "carol")
        assertEquals(GameMode.ADVENTURE, server.player("alice").gameMode)
        val first = server.actionbars("alice").last()
        assertTrue(first.endsWith(": 2s"), first)
        // Turns the prompt's colour back into a Material. For example, "Stand on red wool: 2s"
        // gives "red wool", which becomes RED_WOOL.
        val block = Material.valueOf(first.substringAfter("Stand on ").substringBefore(":").uppercase().replace(' ', '_'))
        // After 41 more ticks, the non-matching blocks are air while at least one called block
        // still stands.
        server.tick(41)
        assertTrue(server.floor().all { it == block || it == Material.AIR } && block in server.floor())

        // y 50 is below the floor at 63, which is what eliminates carol within the next 10 ticks.
        server.below("carol", 50.0)
        server.tick(10)
        assertEquals(GameMode.SPECTATOR, server.player("carol").gameMode)
        assertTrue("chat: carol is out." in server.player("alice").shown)

        // The next round restores a full floor (no air) and shortens the prompt to one second.
        server.tick(35)
        assertTrue(server.actionbars("alice").last().endsWith(": 1s"))
        assertTrue(Material.AIR !in server.floor())
    }

    @Test
    fun `two players below the floor in the same fall, the higher wins`() {
        val server = startGame("alice", "bob")
        server.tick(42)
        // Both players are below the floor in the same check. alice at 60 is higher than bob at
        // 55, so only alice gets the win title.
        server.below("alice", 60.0)
        server.below("bob", 55.0)
        server.tick(10)
        assertTrue("title: You won! / Block Party" in server.player("alice").shown)
        assertTrue(server.player("bob").shown.none { it.startsWith("title: You won!") })
    }
}
