/*
 * A Discord webhook poster and a schematic file lister. The poster fetches the next scheduled game
 * and skips it if it equals the last one posted. Otherwise it fills the configured message and
 * sends it asynchronously.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.integrations

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledMinigame
import me.elmemex.surfEventsRemake.abstractions.entities.toStringFormat
import me.elmemex.surfEventsRemake.application.config.MainConfigDiscordIntegration
import me.elmemex.surfEventsRemake.application.config.MainConfigPlaceholders
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services

/** Posts the next scheduled game to the Discord webhook, once each time the next game changes. */
class DiscordIntegration {
    private val client = HttpClient.newHttpClient()
    private var lastPosted: ScheduledMinigame? = null

    fun checkForNextEvents() {
        val next = Repositories.minigameScheduleRepository.getNextMinigameScheduled() ?: return
        if (next == lastPosted) return
        // Updated before sending, so a failed post is not retried for the same game.
        lastPosted = next
        // The id random shows the configured random-game name instead of a looked-up one.
        val name = if (next.gameId.value == "random") MainConfigPlaceholders.RANDOM_NAME
        else Services.minigameInfoService.getMinigameName(next.gameId)
        val text = placeholders(MainConfigDiscordIntegration.NEXT_EVENT_MESSAGE, "game" to name, "time" to next.datetime.toStringFormat())
        // Backslashes are escaped first so those added for quotes and newlines are not doubled; a
        // line break becomes \n inside the JSON string.
        val json = "{\"content\":\"${text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")}\"}"
        val request = HttpRequest.newBuilder(URI.create(MainConfigDiscordIntegration.WEBHOOK_URL))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json)).build()
        // sendAsync returns at once; a failure is only logged, and the response body is discarded.
        client.sendAsync(request, HttpResponse.BodyHandlers.discarding())
            .exceptionally { Services.loggerService.error("Discord webhook failed: $it"); null }
    }
}

/** Lists the `.schem` files of a folder under the data folder. */
class SchematicManager(private val dataFolder: File) {
    /**
     * A missing folder makes listFiles return null and the result empty; for example, b.schem and
     * a.schem give a, b.
     */
    fun getSchematicsNames(folder: String): List<String> =
        File(dataFolder, folder).listFiles { file -> file.extension == "schem" }?.map { it.nameWithoutExtension }?.sorted()
            ?: emptyList()
}
