/*
 * Follows a boat race through its states, and covers the refusals for starting a game, by reading
 * the plugin's repositories. quickBoatRace cuts warmup, countdown and finishing to two seconds
 * each. The tests start a game by command, join players, advance ticks, and check game state,
 * positions, vehicles, inventories and statistics. One test covers cancellation when too few
 * players are in the warmup. Another covers the answers to an unknown game, an unloadable game, a
 * game already running, and a sender without permission.
 */
import me.elmemex.surfEventsRemake.abstractions.enums.MinigameState
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.event.entity.EntityDamageEvent
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class GameLifecycleTest {
    private val boatrace = MinigameId("boatrace")

    private fun quickBoatRace() = testServer {
        it.edit("games/boatrace/config.yml", "settings.warmup-time" to 2, "settings.countdown-time" to 2, "finishing-phase.time" to 2)
    }

    @Test
    fun `a boat race runs from start to its end and gives players back`() {
        val server = quickBoatRace()
        val (alice, bob) = server.players("alice", "bob")
        // bob's spot at 20/70/20 is where he must be put back after the game.
        bob.teleport(Location(alice.world, 20.0, 70.0, 20.0))
        assertTrue(server.run("/surfevents start boatrace").contains("Boat Race is loading"))
        server.run("alice: /surfevents join boatrace")
        server.run("bob: /surfevents join boatrace")
        val game = Repositories.minigameFactoryRepository.getGameRunning(boatrace)!!
        // The two-second warmup takes 40 ticks, plus one. By then the game is counting down with
        // both players seated in vehicles.
        server.tick(41)
        assertEquals(MinigameState.COUNTDOWN, game.state)
        assertTrue(alice.isInsideVehicle && bob.isInsideVehicle)
        val start = alice.location
        // A move during the countdown is undone: one tick later alice's z is back at its start.
        server.run("tp alice 2 64 30")
        server.tick(1)
        assertEquals(start.z, alice.location.z)
        // 40 ticks end the two-second countdown.
        server.tick(40)
        assertEquals(MinigameState.RUNNING, game.state)
        server.run("tp alice 2 64 30")
        // After 11 ticks at z 30, a right-click use from z 35 sends alice back to z 30.
        server.tick(11)
        server.run("tp alice 2 64 35")
        server.run("use alice right")
        assertEquals(30.0, alice.location.z)
        // Fires a fall-damage event by hand. It comes back cancelled while the race runs.
        val damage = EntityDamageEvent(alice, "FALL", 2.0).also { Bukkit.getPluginManager().callEvent(it) }
        assertTrue(damage.isCancelled)
        // z 55 finishes the race. The game is finishing 11 ticks later, and the win title and the
        // end message follow two ticks after that.
        server.run("tp alice 5 64 55")
        server.tick(11)
        assertEquals(MinigameState.FINISHING, game.state)
        server.tick(2)
        assertTrue("title: You won! / Boat Race" in alice.shown)
        assertTrue("chat: Boat Race is over!" in bob.shown)
        // 40 ticks pass the two-second finishing phase. The game is then unloaded, and bob is back
        // at his pre-join spot with no vehicle and an empty inventory.
        server.tick(40)
        assertNull(Repositories.minigameFactoryRepository.getGameRunning(boatrace))
        assertEquals(Triple(20.0, 70.0, 20.0), bob.location.let { Triple(it.x, it.y, it.z) })
        assertTrue(!bob.isInsideVehicle && bob.inventory.contents.all { it == null })
        assertEquals(1, Repositories.statisticsRepository.getPlayerStatistics(alice.uniqueId)?.wins)
    }

    @Test
    fun `a warmup with too few players cancels the game`() {
        val server = quickBoatRace()
        server.players("alice")
        server.run("/surfevents start boatrace")
        server.run("alice: /surfevents join boatrace")
        // With one player, after 41 ticks the game is gone, alice is told why, and she is no
        // longer tracked in any game.
        server.tick(41)
        assertNull(Repositories.minigameFactoryRepository.getGameRunning(boatrace))
        assertTrue("chat: Not enough players; the event is cancelled." in server.player("alice").shown)
        assertNull(Repositories.minigameFactoryRepository.getPlayerCurrentGame(server.player("alice").uniqueId))
    }

    @Test
    fun `refused starts answer the sender and load nothing`() {
        val server = testServer {
            // An empty boats-locations list is what makes boatrace refuse to load. paintball keeps
            // its default file and loads.
            it.edit("games/boatrace/config.yml", "locations.boats-locations" to emptyList<String>())
            it.edit("games/paintball/config.yml")
        }
        assertTrue(server.run("/surfevents start nosuchgame").contains("No game named nosuchgame."))
        assertTrue(server.run("/surfevents start boatrace").contains("boatrace cannot load"))
        assertNull(Repositories.minigameFactoryRepository.getGameRunning(boatrace))
        server.run("/surfevents start paintball")
        assertTrue(server.run("/surfevents start paintball").contains("paintball is already running."))
        server.join("carol")
        assertTrue(server.run("carol: /surfevents start paintball").contains("You may not do that."))
    }
}
