/*
 * Reads the plugin's placeholders through "papi <player> surfevents_<params>", with the output
 * prefix stripped. The first test checks a running game's status, counts and membership, plus
 * today's schedule entries. The second checks the statistics placeholders after a finished boat
 * race.
 */
import java.io.File
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals

class PlaceholdersTest {
    @Test
    fun `placeholders read a running game and the schedule`() {
        val server = testServer { data ->
            data.edit("schedule.yml", LocalDate.now().dayOfWeek.name.lowercase() to listOf("23:59 boatrace"))
            data.edit("games/boatrace/config.yml")
            // Copies the config so the game also loads as boat_race. The placeholders below
            // address it as "boat-race".
            File(data, "games/boatrace/config.yml").copyTo(File(data, "games/boat_race/config.yml"))
        }
        server.players("alice", "bob")
        server.run("/surfevents start boat_race")
        server.run("alice: /surfevents join boat_race")
        server.tick(2)
        fun papi(params: String) = server.run("papi alice surfevents_$params").removePrefix("[server] papi: ")
        assertEquals("Warmup", papi("boat-race_status"))
        assertEquals("1", papi("boat-race_players"))
        assertEquals("1", papi("boat-race_initializing-amount"))
        assertEquals("true", papi("boat-race_isplaying_alice"))
        assertEquals("false", papi("boat-race_isplaying_bob"))
        assertEquals("false", papi("spleef_isplaying_alice"))
        assertEquals("Yes", papi("isplaying"))
        // The schedule placeholder gives the game's display name, not its id.
        assertEquals("Boat Race", papi("day_event_0"))
        assertEquals("23:59", papi("day_event_time_0"))
        // An unknown parameter gives an empty answer.
        assertEquals("", papi("boat-race_nonsense"))
    }

    @Test
    fun `statistics count a finished game`() {
        val server = testServer { it.edit("games/boatrace/config.yml", "settings.warmup-time" to 1, "settings.countdown-time" to 1) }
        server.players("alice", "bob")
        server.run("/surfevents start boatrace")
        server.run("alice: /surfevents join boatrace")
        server.run("bob: /surfevents join boatrace")
        // 61 ticks pass the one-second warmup and countdown. alice then reaches the finish at z
        // 55, and 20 ticks end the game.
        server.tick(61)
        server.run("tp alice 5 64 55")
        server.tick(20)
        fun papi(name: String, params: String) = server.run("papi $name surfevents_$params").removePrefix("[server] papi: ")
        // alice has one win and one play. bob has one play and no win.
        assertEquals(listOf("1", "1", "1", "1"), listOf("wins", "total-plays", "type-plays_boatrace", "game-wins_boatrace").map { papi("alice", it) })
        assertEquals(listOf("0", "1"), listOf("wins", "game-plays_boatrace").map { papi("bob", it) })
    }
}
