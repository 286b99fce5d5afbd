/*
 * Covers joining a game and what a join does to the player. A successful join saves a snapshot of
 * the player, resets them, greets them, tells the others and runs the game's on-join commands. A
 * long test walks through each refusal message. A player who quits mid-game gets their things back
 * only after the login delay. server.run returns a command's output as text, and each join is
 * followed by "tick 2" so that what the join brings about is included in the output checked.
 */
import java.io.File
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.listener.usecases.AttemptPlayerJoinMinigameEvent
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.inventory.ItemStack
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class JoinGameTest {
    @Test
    fun `a player joins a game in warmup`() {
        // {player} in the on-join command is replaced by the joining name, which gives "say alice
        // is in".
        val server = testServer { it.edit("games/boatrace/config.yml", "commands.on-join" to listOf("say {player} is in")) }
        val (alice, bob) = server.players("alice", "bob")
        // The items, position, creative mode and low food are set up front so that each reset
        // shows afterwards: an empty inventory, 0.5/64/0.5, survival, and food 20.
        alice.inventory.setItem(3, ItemStack(Material.DIAMOND, 2))
        alice.teleport(Location(alice.world, 50.0, 70.0, 50.0))
        alice.gameMode = GameMode.CREATIVE
        alice.foodLevel = 5
        server.run("/surfevents start boatrace")
        server.run("bob: /surfevents join boatrace")
        val output = server.run("alice: /surfevents join boatrace") + "\n" + server.run("tick 2")
        assertTrue(Repositories.playerSnapshotRepository.isSnapshotSavedOnFile(alice.uniqueId))
        assertTrue(alice.inventory.contents.all { it == null })
        assertEquals(Triple(0.5, 64.0, 0.5), alice.location.let { Triple(it.x, it.y, it.z) })
        assertEquals(GameMode.SURVIVAL, alice.gameMode)
        assertEquals(20, alice.foodLevel)
        assertTrue("chat: Welcome to Boat Race!" in alice.shown)
        assertTrue("chat: alice joined the event." in bob.shown)
        assertTrue(output.contains("say alice is in"))
    }

    @Test
    fun `each refused join answers the player`() {
        // Filled by the setup block so that the test can write a snapshot file into the data
        // folder.
        var data = File("")
        val server = testServer {
            data = it
            // require-empty-inventory makes the held stone a refusal. maximum-players 2 admits
            // alice and bob and turns the later joiners away. The two-second warmup is run out
            // near the end to reach the "already started" answer.
            it.edit("config.yml", "settings.require-empty-inventory" to true)
            it.edit("games/boatrace/config.yml", "settings.maximum-players" to 2, "settings.warmup-time" to 2)
        }
        val (alice, bob, carol, dave) = server.players("alice", "bob", "carol", "dave")
        // Runs the join and two ticks and returns both outputs together.
        fun join(name: String): String = server.run("$name: /surfevents join boatrace") + server.run("tick 2")
        // No game has been started yet, so this join has nothing to join.
        assertTrue(join("alice").contains("No such event is running."))
        server.run("/surfevents start boatrace")
        server.join("erin")
        assertTrue(join("erin").contains("You may not join events."))
        alice.inventory.setItem(0, ItemStack(Material.STONE))
        assertTrue(join("alice").contains("Empty your inventory to join."))
        alice.inventory.clear()
        // Cancels the join attempt event for dave only, so his join gets no welcome.
        val stop = object : Listener {
            @EventHandler
            fun onAttempt(event: AttemptPlayerJoinMinigameEvent) {
                event.isCancelled = event.playerId == dave.uniqueId
            }
        }
        Bukkit.getPluginManager().registerEvents(stop, server.plugin!!)
        assertFalse(join("dave").contains("Welcome"))
        // A snapshot file left for carol blocks her join until the file is deleted.
        File(data, "snapshots/${carol.uniqueId}.yml").apply { parentFile.mkdirs() }.writeText("food: 3\n")
        assertTrue(join("carol").contains("Your saved inventory was never given back"))
        File(data, "snapshots/${carol.uniqueId}.yml").delete()
        // Two joins with no tick between them: the second is answered with "Slow down."
        val fast = server.run("alice: /surfevents join boatrace") + server.run("alice: /surfevents join boatrace")
        assertTrue(fast.contains("Slow down."))
        server.tick(2)
        assertTrue(join("alice").contains("You are already in an event."))
        join("bob")
        assertTrue(join("carol").contains("This event is full."))
        val (frank, _) = server.players("frank", "gina")
        // bob leaving frees one place. Of the two joins made in the same tick, carol's, sent
        // first, gets it and frank is told the event is full.
        server.quit("bob")
        val sameTick = server.run("carol: /surfevents join boatrace") + server.run("frank: /surfevents join boatrace") + server.run("tick 2")
        assertTrue(sameTick.contains("[carol] chat: Welcome") && sameTick.contains("[frank] chat: This event is full."))
        // The refused join leaves no snapshot file for frank.
        assertFalse(Repositories.playerSnapshotRepository.isSnapshotSavedOnFile(frank.uniqueId))
        assertTrue(join("gina").contains("This event is full."))
        // These 20 ticks run out what is left of the warmup, so gina is now refused because the
        // game has started.
        server.tick(20)
        assertTrue(join("gina").contains("This event has already started."))
    }

    @Test
    fun `a player who quits a game gets their things back at the next login`() {
        // The delay of 10 counts ticks here. Nothing is back 9 ticks after rejoining, and the
        // emeralds are in slot 5 by tick 11.
        val server = testServer { it.edit("config.yml", "settings.inventory-login-delay" to 10) }
        val (alice, _) = server.players("alice", "bob")
        alice.inventory.setItem(5, ItemStack(Material.EMERALD, 7))
        server.run("/surfevents start boatrace")
        server.run("alice: /surfevents join boatrace")
        server.run("bob: /surfevents join boatrace")
        server.tick(2)
        server.quit("alice")
        val back = server.join("alice")
        server.tick(9)
        assertTrue(back.inventory.contents.all { it == null })
        server.tick(2)
        // The stacks are compared through toString.
        assertEquals(ItemStack(Material.EMERALD, 7).toString(), back.inventory.getItem(5).toString())
        // Once the inventory is given back, the snapshot file is removed.
        assertFalse(Repositories.playerSnapshotRepository.isSnapshotSavedOnFile(back.uniqueId))
    }
}
