/*
 * Tests the scheduler's minute-by-minute work. Entries in schedule.yml, keyed by lower-case
 * weekday and written as "HH:mm id", load their game in that minute. The next scheduled game is
 * posted once to a Discord webhook, answered here by a local HttpServer. Debug mode writes the
 * scheduler's lines to the day's log and deletes old logs. Each test ticks 1201 times, one minute
 * at 20 ticks a second plus a tick, so that the scheduler runs.
 */
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SchedulerTest {
    private val today = LocalDate.now().dayOfWeek.name.lowercase()

    /**
     * Formats the current time plus each offset as HH:mm. Giving offsets 0 and 1 still matches if
     * the minute turns over while the test runs.
     */
    private fun minutes(vararg offsets: Long) = offsets.map { LocalTime.now().plusMinutes(it).format(DateTimeFormatter.ofPattern("HH:mm")) }

    @Test
    fun `an entry for the current minute loads its game`() {
        val server = testServer { data ->
            data.edit("schedule.yml", today to minutes(0, 1).map { "$it boatrace" })
            // A 600-second warmup keeps the loaded game around after 1201 ticks.
            data.edit("games/boatrace/config.yml", "settings.warmup-time" to 600)
        }
        assertNull(Repositories.minigameFactoryRepository.getGameRunning(MinigameId("boatrace")))
        server.tick(1201)
        assertNotNull(Repositories.minigameFactoryRepository.getGameRunning(MinigameId("boatrace")))
    }

    @Test
    fun `the next scheduled game is posted to the webhook once`() {
        val posts = LinkedBlockingQueue<String>()
        // Port 0 lets the system pick a free port, which is read back through http.address.port.
        val http = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/hook") { exchange ->
                posts.add(exchange.requestBody.readBytes().decodeToString())
                // A length of -1 sends the 204 with no response body.
                exchange.sendResponseHeaders(204, -1)
                exchange.close()
            }
            start()
        }
        try {
            val server = testServer { data ->
                data.edit("config.yml", "discord.enabled" to true, "discord.webhook-url" to "http://localhost:${http.address.port}/hook")
                // An entry two days ahead becomes the next game that gets announced.
                data.edit("schedule.yml", LocalDate.now().plusDays(2).dayOfWeek.name.lowercase() to listOf("12:30 spleef"))
            }
            server.tick(1201)
            assertEquals("""{"content":"Next event: Spleef at 12:30"}""", posts.poll(5, TimeUnit.SECONDS))
            server.tick(1200)
            // A second minute posts nothing, so the same game is announced only once.
            assertNull(posts.poll(1, TimeUnit.SECONDS))
        } finally {
            http.stop(0)
        }
    }

    @Test
    fun `debug lines go to the day's log and old logs are deleted`() {
        var logs = File("")
        val server = testServer { data ->
            data.edit("config.yml", "settings.debug-messages" to true)
            logs = File(data, "logs").apply { mkdirs() }
            // LocalDate prints as yyyy-MM-dd for the log names. The eight-day-old log gets deleted
            // and the six-day-old one is kept.
            File(logs, "${LocalDate.now().minusDays(8)}.log").writeText("old\n")
            File(logs, "${LocalDate.now().minusDays(6)}.log").writeText("recent\n")
        }
        server.tick(1201)
        assertFalse(File(logs, "${LocalDate.now().minusDays(8)}.log").exists())
        assertTrue(File(logs, "${LocalDate.now().minusDays(6)}.log").exists())
        assertTrue(File(logs, "${LocalDate.now()}.log").readText().contains("[Scheduler] === Tick START ==="))
    }
}
