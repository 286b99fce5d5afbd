/*
 * Gives each viewer a private Bukkit scoreboard with one sidebar objective titled from title, kept
 * in a map keyed by player UUID. addViewer has to run before updateSidebar for a player, because
 * updates skip UUIDs that have no stored scoreboard. removeViewer drops the entry and puts the
 * player back on the server's main scoreboard. Each update clears every score and then writes one
 * entry per line, using line.index as the score that orders the sidebar.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.adapters.visual

import io.papermc.paper.scoreboard.numbers.NumberFormat

import java.util.UUID

import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.features.ScoreboardFeature
import me.elmemex.surfEventsRemake.abstractions.game.GameId
import me.elmemex.surfEventsRemake.abstractions.sidebar.SidebarData
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.utils.handleLegacy
import me.elmemex.surfEventsRemake.lite.bukkit.utils.legacyParser
import me.elmemex.surfEventsRemake.lite.bukkit.utils.parseColors

import org.bukkit.Bukkit
import org.bukkit.scoreboard.Criteria
import org.bukkit.scoreboard.DisplaySlot
import org.bukkit.scoreboard.Scoreboard

class BukkitScoreboardFeature(
    val title: String
    ) : ScoreboardFeature {
    private val scoreboards = mutableMapOf<UUID, Scoreboard>()

    private fun buildPlayerScoreboard(player: PlayerEntity) {
        val scoreboard = Bukkit.getScoreboardManager().newScoreboard
        // updateSidebar looks the objective up later by the name "custom"; the blank number format
        // hides the score numbers so only the line text shows.
        val objective = scoreboard.registerNewObjective("custom", Criteria.DUMMY,parseColors(title))
        objective.displaySlot = DisplaySlot.SIDEBAR
        objective.numberFormat(NumberFormat.blank())
        // The entry is stored before the player is resolved, so it exists even when toBukkit
        // returns null.
        scoreboards[player.uuid] = scoreboard
        player.toBukkit()?.scoreboard = scoreboard
    }

    override fun addViewer(player: PlayerEntity) {
        buildPlayerScoreboard(player)
    }

    override fun removeViewer(player: PlayerEntity) {
        scoreboards.remove(player.uuid)
        val scoreboardManager = Bukkit.getScoreboardManager()
        player.toBukkit()?.scoreboard = scoreboardManager.mainScoreboard
    }

    override fun updateSidebar(sidebars: Set<SidebarData>, gameId: GameId) {
        sidebars.forEach { sidebarData ->
            val scoreboard = scoreboards[sidebarData.playerId] ?: return@forEach
            val lines = sidebarData.content
            Services.loggerService.testing("Lines are: $lines")
            // Every old entry is reset first, so text from the previous update does not linger
            // beside the new lines.
            scoreboard.entries.toList().forEach { scoreboard.resetScores(it)  }
            val objective = scoreboard.getObjective("custom") ?: return@forEach
            // The line text itself is the score entry, so two lines whose final text matches share
            // one entry, and the later line's index replaces the earlier one's.
            lines.forEach {line ->
                // Lines marked <empty> get the marker stripped and no &f prefix
                if(line.text.contains("<empty>")) objective.getScore(legacyParser(line.text.replace("<empty>", ""))).score = line.index
                else {
                    // The &f prefix makes plain lines white by default before parseColors and
                    // handleLegacy run; for example, "Kills: 3" becomes "&fKills: 3".
                    val coloredText = "&f${line.text}"
                    objective.getScore(handleLegacy(parseColors(coloredText))).score = line.index
                    Services.loggerService.testing("Displaying name: ${line.text}")
                }
            }
        }
    }
}
