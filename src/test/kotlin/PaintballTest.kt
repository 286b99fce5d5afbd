/*
 * Runs a four-player paintball game with a one-second warmup, a one-second countdown and a
 * ten-second timer. The tests check the spawn, kit, team colour, shot cooldown, hits, respawn,
 * invincibility and tie-break. shoot sleeps 300 ms before each shot because the weapon's cooldown
 * counts wall-clock milliseconds rather than ticks. kills counts the hit messages carol has seen.
 */
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.inventory.meta.LeatherArmorMeta
import standin.StandInServer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

class PaintballTest {
    private fun runningGame(): StandInServer {
        val server = testServer {
            it.edit("games/paintball/config.yml", "settings.warmup-time" to 1, "settings.countdown-time" to 1, "settings.game-time" to 10)
        }
        val names = listOf("alice", "bob", "carol", "dave")
        server.players(*names.toTypedArray())
        server.run("/surfevents start paintball")
        names.forEach { server.run("$it: /surfevents join paintball") }
        server.tick(2)
        // Two ticks after the joins, alice's sidebar already shows her team line at score 93.
        assertTrue("    93 Your team: " in server.run("look alice").lines())
        // With the first 2 ticks, 45 ticks pass the 40 ticks of warmup and countdown, so the game
        // is running.
        server.tick(43)
        return server
    }

    /** Waits out the weapon cooldown, which counts real milliseconds, then shoots [victim]. */
    private fun StandInServer.shoot(shooter: String, victim: String) {
        Thread.sleep(300)
        run("use $shooter right")
        run("hit $shooter $victim")
    }

    /**
     * Counts only hits on dave or alice, the victims in the first test.
     */
    private fun StandInServer.kills() = player("carol").shown.count { it.endsWith(" hit dave!") || it.endsWith(" hit alice!") }

    @Test
    fun `a hit on the other team scores and respawns the victim, who is invincible for a while`() {
        val server = runningGame()
        val alice = server.player("alice")
        assertEquals(200.5 to 200.5, alice.location.x to alice.location.z)
        assertEquals(Material.IRON_HORSE_ARMOR, alice.inventory.getItem(0)?.type)
        assertEquals(Color.RED, (alice.inventory.helmet?.itemMeta as LeatherArmorMeta).getColor())

        // A second shot with no wait falls inside the cooldown and launches nothing, so
        // lastLaunched is unchanged.
        server.run("use alice right")
        val shot = alice.lastLaunched
        server.run("use alice right")
        assertSame(shot, alice.lastLaunched)

        server.quit("bob")
        server.run("tp dave 210 64 210")
        // A hit on dave is announced to everyone and respawns him at z 230.5.
        server.run("hit alice dave")
        assertTrue("chat: alice hit dave!" in server.player("carol").shown)
        assertEquals(230.5, server.player("dave").location.z)
        server.tick(20)
        // A second later, the red team's score of 1 shows in dave's sidebar.
        assertTrue("    99 Red: 1" in server.run("look dave").lines())

        // Neither shot adds a hit: dave is still invincible after his respawn, and carol's shot at
        // alice doesn't count either. After 3 seconds (60 ticks) dave can be hit again.
        server.shoot("alice", "dave")
        server.shoot("carol", "alice")
        assertEquals(1, server.kills())
        server.tick(3 * 20)
        server.shoot("alice", "dave")
        assertEquals(2, server.kills())
    }

    @Test
    fun `at the timer's end a tie starts a tie-break and the higher team wins`() {
        val server = runningGame()
        server.shoot("alice", "bob")
        server.shoot("bob", "alice")
        // Ten seconds run out with one hit for each side, so a 30-second tie-break is announced.
        server.tick(10 * 20)
        assertTrue("chat: Tie! 30 more seconds." in server.player("alice").shown)
        server.tick(20)
        // The tie-break counts down on the action bar, one line each second.
        assertEquals(listOf("actionbar: Tie-break: 30s", "actionbar: Tie-break: 29s"),
            server.player("dave").shown.filter { it.startsWith("actionbar:") })

        // carol's hit breaks the tie. When the tie-break ends, carol gets the win title and bob
        // doesn't.
        server.shoot("carol", "dave")
        server.tick(29 * 20)
        assertTrue("title: You won! / Paintball" in server.player("carol").shown)
        assertTrue(server.player("bob").shown.none { it.startsWith("title: You won!") })
    }
}
