/*
 * Tests the admin events menu. menuServer writes the four default game configs, optionally adds
 * copies of the boat-race config as extra games, and keeps the data folder. admin gives alice the
 * admin permission and opens the menu. menu() reads the open top inventory as a map from slot to
 * material name. Clicks are sent as "click <player> <slot> [right]" commands, and the tests check
 * which game loads, how the arrows page, and what the edit view saves.
 */
import java.io.File
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class EventsMenuTest {
    /**
     * Set by menuServer's setup block so that a test can reload a saved game file afterwards.
     */
    private var data = File("")

    private fun menuServer(extraGames: Int = 0) = testServer {
        data = it
        listOf("blockparty", "boatrace", "paintball", "spleef").forEach { id -> it.edit("games/$id/config.yml") }
        (1..extraGames).forEach { n -> File(it, "games/boatrace/config.yml").copyTo(File(it, "games/race$n/config.yml")) }
    }

    /**
     * Empty slots are dropped, so the map's size counts only the filled slots.
     */
    private fun Player.menu() = openInventory.topInventory.contents.withIndex()
        .filter { it.value != null }.associate { it.index to it.value!!.type.name }

    private fun admin(server: standin.StandInServer) = server.join("alice").also {
        it.permissions.add("surfevents.admin")
        server.run("alice: /surfevents menu")
    }

    @Test
    fun `a left click on a game loads it`() {
        val server = menuServer()
        server.join("bob")
        // bob has no surfevents.admin permission, so his menu command is refused.
        assertTrue(server.run("bob: /surfevents menu").contains("You may not do that."))
        val alice = admin(server)
        assertEquals("SNOWBALL", alice.menu()[2])
        assertTrue(server.run("click alice 2").contains("Paintball is loading."))
        assertNotNull(Repositories.minigameFactoryRepository.getGameRunning(MinigameId("paintball")))
        // Loading a game from the menu leaves alice with no open menu on record.
        assertNull(Repositories.menuRepository.getOpenMenu(me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity(alice.uniqueId, "alice")))
    }

    @Test
    fun `arrows page through every page and no empty one`() {
        val few = menuServer()
        val bob = admin(few)
        val firstPage = bob.menu()
        // With four games there is only one page, so the right arrow in slot 53 leaves the
        // contents as they were.
        few.run("click alice 53")
        assertEquals(firstPage, bob.menu())
        val server = menuServer(extraGames = 96)
        val alice = admin(server)
        // A full page is 45 game slots (0–44) plus the two arrows at 45 and 53, which makes 47
        // filled slots.
        assertEquals(47, alice.menu().size)
        server.run("click alice 53")
        server.run("click alice 53")
        // 100 games minus two full pages of 45 leaves 10 on the third page. These are nine
        // boat-race copies in slots 0–8 and spleef in slot 9.
        val lastPage = (0..8).associateWith { "OAK_BOAT" } + mapOf(9 to "DIAMOND_SHOVEL", 45 to "ARROW", 53 to "ARROW")
        assertEquals(lastPage, alice.menu())
        // A right-arrow click on the last page stays put, so no empty page ever appears.
        server.run("click alice 53")
        assertEquals(lastPage, alice.menu())
        server.run("click alice 45")
        assertEquals(47, alice.menu().size)
        // A right click on the arrow pages forward just as a left click does.
        server.run("click alice 53 right")
        assertEquals(lastPage, alice.menu())
        assertTrue(server.run("click alice 9").contains("Spleef is loading."))
    }

    @Test
    fun `the edit menu flips a setting and saves the game's file`() {
        val server = menuServer()
        val alice = admin(server)
        // A right click on blockparty's slot opens its edit view. Slot 0 there is LIME_WOOL before
        // the click and RED_WOOL after. The saved file then holds use-countdown as false, so slot
        // 0 is that setting.
        server.run("click alice 0 right")
        assertEquals("LIME_WOOL", alice.menu()[0])
        server.run("click alice 0")
        assertEquals("RED_WOOL", alice.menu()[0])
        val saved = YamlConfiguration.loadConfiguration(File(data, "games/blockparty/config.yml"))
        assertEquals(false, saved.getBoolean("settings.use-countdown", true))
    }
}
