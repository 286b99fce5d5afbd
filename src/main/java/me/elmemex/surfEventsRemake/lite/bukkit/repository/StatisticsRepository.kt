/*
 * Counts plays and wins per player in one YAML file, in total, by game type and by game id, and
 * reads them back as PlayerStatistics. Each recordGame adds its counts and saves the file at once.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.repository

import java.io.File
import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import org.bukkit.configuration.file.YamlConfiguration

/**
 * Filled from the player's keys wins, total-plays, type-plays, type-wins, game-plays and
 * game-wins. Absent counters read as 0 and absent groups as empty maps.
 */
data class PlayerStatistics(
    val wins: Int,
    val totalPlays: Int,
    val typePlays: Map<String, Int>,
    val typeWins: Map<String, Int>,
    val gamePlays: Map<String, Int>,
    val gameWins: Map<String, Int>,
)

/** Plays and wins per player in `stats.yml`; with `cache-stats` the file is also kept in memory. */
class StatisticsRepository(private val file: File) {
    private var cached: YamlConfiguration? = null

    /**
     * Without cache-stats the file is reread on every call, so edits on disk are seen. With it,
     * the first load is kept for the rest of this object's life.
     */
    private fun yaml() = cached ?: YamlConfiguration.loadConfiguration(file).also {
        if (MainConfigSettings.CACHE_STATS) cached = it
    }

    fun getPlayerStatistics(uuid: UUID): PlayerStatistics? {
        // A player who never played has no section and gets null.
        val section = yaml().getConfigurationSection(uuid.toString()) ?: return null
        fun counts(key: String) = section.getConfigurationSection(key)?.let { counts ->
            counts.getKeys(false).associateWith { counts.getInt(it) }
        } ?: emptyMap()
        return PlayerStatistics(
            section.getInt("wins"), section.getInt("total-plays"), counts("type-plays"),
            counts("type-wins"), counts("game-plays"), counts("game-wins"),
        )
    }

    /** A play of the game and its type for each player who played, and a win for each winner. */
    fun recordGame(game: SurfEventsMinigame, winners: Set<PlayerEntity>) {
        val yaml = yaml()
        fun add(key: String) = yaml.set(key, yaml.getInt(key) + 1)
        val type = game.config.meta.type
        // Any state but NOT_PARTICIPATING counts as a play, spectators and players who left
        // included. A player who played and won one game gains one each in total-plays,
        // type-plays.<type>, game-plays.<id>, wins, type-wins.<type> and game-wins.<id>.
        game.players.filter { it.state != PlayerState.NOT_PARTICIPATING }.forEach {
            val uuid = it.player.uuid
            listOf("total-plays", "type-plays.$type", "game-plays.${game.gameId}").forEach { key -> add("$uuid.$key") }
        }
        // Winners are counted from the given set alone, apart from the play filter above.
        winners.forEach { winner ->
            listOf("wins", "type-wins.$type", "game-wins.${game.gameId}").forEach { key -> add("${winner.uuid}.$key") }
        }
        yaml.save(file)
    }
}
