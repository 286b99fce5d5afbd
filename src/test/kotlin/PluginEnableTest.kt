/*
 * Checks what enabling and disabling the plugin do. Enabling writes the default schedule and the
 * four game configs into the data folder and loads the edited main-config values into
 * MainConfigSettings and MainConfigPlaceholders. Disabling during a spleef warmup gives a joined
 * player's inventory back and deletes their snapshot file.
 */
import java.io.File
import me.elmemex.surfEventsRemake.application.config.MainConfigPlaceholders
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class PluginEnableTest {
    @Test
    fun `enable writes the defaults and loads config values`() {
        var data = File("")
        val server = testServer {
            data = it
            it.edit("config.yml", "settings.inventory-login-delay" to 7, "settings.broadcast-words" to listOf("arena"),
                "settings.start-game-when-empty" to false, "placeholders.state-warmup" to "Getting ready")
        }
        assertTrue(File(data, "schedule.yml").exists())
        listOf("blockparty", "boatrace", "paintball", "spleef").forEach { assertTrue(File(data, "games/$it/config.yml").exists()) }
        assertEquals(7, MainConfigSettings.INVENTORY_LOGIN_DELAY)
        assertEquals(listOf("arena"), MainConfigSettings.BROADCAST_WORLDS)
        assertEquals(false, MainConfigSettings.START_WHEN_EMPTY)
        assertEquals("Getting ready", MainConfigPlaceholders.WARMUP)
        val (alice) = server.players("alice")
        // The bare command answers with its usage text.
        assertTrue(server.run("alice: /surfevents").contains("Usage: /surfevents"))
        alice.inventory.setItem(2, ItemStack(Material.EMERALD))
        server.run("/surfevents start spleef")
        server.run("alice: /surfevents join spleef")
        server.tick(2)
        // Disabling while alice is in the game puts her emerald back in slot 2 and deletes her
        // snapshot file.
        server.disable()
        assertEquals(Material.EMERALD, alice.inventory.getItem(2)?.type)
        assertFalse(File(data, "snapshots/${alice.uniqueId}.yml").exists())
    }
}
