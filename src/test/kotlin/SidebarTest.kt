/*
 * Checks a boat race's sidebar and boss bar. sidebar() reads the sidebar scores from highest to
 * lowest with § colour codes removed. The test eliminates bob through the elimination use case
 * directly, then checks the alive list, the remaining-time boss bar and the end-of-event text.
 */
import me.elmemex.surfEventsRemake.abstractions.enums.EliminationType
import me.elmemex.surfEventsRemake.lite.bukkit.containers.UseCases
import org.bukkit.entity.Player
import org.bukkit.scoreboard.DisplaySlot
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SidebarTest {
    private fun Player.sidebar() = scoreboard.getObjective(DisplaySlot.SIDEBAR)?.scores
        ?.sortedByDescending { it.score }?.map { it.entry.replace(Regex("§."), "") }

    @Test
    fun `a running game's sidebar follows an elimination and the boss bar counts down`() {
        val server = testServer {
            it.edit("games/boatrace/config.yml", "settings.warmup-time" to 1, "settings.countdown-time" to 1, "settings.game-time" to 9)
        }
        val (alice, bob) = server.players("alice", "bob")
        server.run("/surfevents start boatrace")
        server.run("alice: /surfevents join boatrace")
        server.run("bob: /surfevents join boatrace")
        // 61 ticks pass the one-second warmup and countdown.
        server.tick(61)
        assertEquals(listOf("Players alive:", "alice", "bob"), alice.sidebar())
        // bob still sees the sidebar after his elimination, now listing only alice.
        UseCases.eliminationUseCase(bob.uniqueId, EliminationType.REGULAR, "boatrace")
        server.tick(20)
        assertEquals(listOf("Players alive:", "alice"), bob.sidebar())
        // With a nine-second game, the boss bar reads 7s at this point.
        assertTrue("bossbar: Boat Race - RUNNING 7s" in alice.shown)
        // 180 more ticks carry the game past its timer, and the boss bar's last text is the end
        // message.
        server.tick(160)
        server.tick(20)
        assertEquals("bossbar: The event is over!", alice.shown.last { it.startsWith("bossbar:") })
    }
}
