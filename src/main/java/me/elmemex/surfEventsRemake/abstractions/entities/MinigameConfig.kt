/*
 * Wraps one game's YAML file. The file is loaded once, when the object is built, and the typed
 * getters fall back to defaults when a key is missing. set writes the value and saves the whole
 * file at once. The grouped views (settings, locations, commands, meta, finishing phase) have only
 * getters, and each access reads the YAML held in memory. A value changed through set is therefore
 * seen on the next read, while edits made to the file on disk after construction are not.
 */
package me.elmemex.surfEventsRemake.abstractions.entities

import java.io.File
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntities
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration

/** A game's `games/<id>/config.yml`; the typed parts read the file's current values. */
class MinigameConfig(private val file: File) {
    /**
     * Bukkit's loadConfiguration yields an empty configuration when the file is missing or cannot
     * be parsed, so every getter then returns its default.
     */
    private val yaml = YamlConfiguration.loadConfiguration(file)

    /**
     * A missing key gives an empty string, never null. An empty message text is then skipped by
     * PlayerEntity.sendMessage.
     */
    fun getString(key: String): String = yaml.getString(key) ?: ""

    fun getString(key: String, default: String): String = yaml.getString(key) ?: default

    fun getInt(key: String, default: Int = 0) = yaml.getInt(key, default)

    fun getDouble(key: String, default: Double = 0.0) = yaml.getDouble(key, default)

    fun getBoolean(key: String, default: Boolean = false) = yaml.getBoolean(key, default)

    fun getStringList(key: String): List<String> = yaml.getStringList(key)

    /**
     * A missing section is created empty in memory, without saving, so callers always get a
     * non-null section.
     */
    fun getSection(key: String): ConfigurationSection = yaml.getConfigurationSection(key) ?: yaml.createSection(key)

    /**
     * Each call saves the full file, so three set calls write the file three times; yaml.save can
     * throw IOException.
     */
    fun set(key: String, value: Any?) {
        yaml.set(key, value)
        yaml.save(file)
    }

    /**
     * The views keep no state of their own; each property reads the YAML on every access.
     */
    val settings = Settings()
    val locations = Locations()
    val commands = Commands()
    val meta = Meta()
    val finishingPhase = FinishingPhase()

    inner class Settings {
        val limitPlayers get() = getBoolean("settings.limit-players")
        val maximumPlayers get() = getInt("settings.maximum-players")
        // Defaults to Int.MAX_VALUE, so without the key the player count that shortens the warmup
        // is never reached.
        val skipToStartingWith get() = getInt("settings.skip-to-starting-with", Int.MAX_VALUE)
        val startingTimeDelay get() = getInt("settings.starting-time-delay")
        // Defaults to 1. endWarmup cancels the game when fewer players than this are playing.
        val minimumPlayers get() = getInt("settings.minimum-players", 1)
        // Warmup, countdown and game time are in seconds; SurfEventsMinigame's one-second timer
        // counts them down (defaults 60, 5 and 300).
        val warmupTime get() = getInt("settings.warmup-time", 60)
        val countdownTime get() = getInt("settings.countdown-time", 5)
        val gameTime get() = getInt("settings.game-time", 300)
    }

    inner class Locations {
        val lobby get() = getSection("locations.lobby").toLocationEntity()
    }

    inner class Commands {
        val onJoin get() = getStringList("commands.on-join")
    }

    inner class Meta {
        val type get() = getString("meta.type")
        val name get() = getString("meta.name")
        val description get() = getStringList("meta.description")
        /**
         * Falls back to PAPER when the key is missing.
         */
        val icon get() = getString("meta.icon", "PAPER")
        val enableRandom get() = getBoolean("meta.enable-random")
    }

    inner class FinishingPhase {
        val time get() = getInt("finishing-phase.time", 10)
        val playMusic get() = getBoolean("finishing-phase.play-music")
        val music get() = getString("finishing-phase.music")
        val isCustomMusic get() = getBoolean("finishing-phase.custom-music")
        val bossBarText get() = getString("finishing-phase.boss-bar-text")
        val commandsOnFinish get() = getStringList("finishing-phase.commands-on-finish")
        val globalCommandsOnFinish get() = getStringList("finishing-phase.global-commands-on-finish")
        val message get() = getString("finishing-phase.message")
        val winnerTitle get() = getString("finishing-phase.winner-title")
        val winnerSubTitle get() = getString("finishing-phase.winner-subtitle")
        val changeSpectatorsGameMode get() = getBoolean("finishing-phase.change-spectators-gamemode")
        val entrance get() = getSection("finishing-phase.entrance").toLocationEntity()
        val allowFlight get() = getBoolean("finishing-phase.allow-flight")
        val triggerFireworks get() = getBoolean("finishing-phase.trigger-fireworks")
        /**
         * Built from a list of strings through toLocationEntities rather than from a section.
         */
        val fireworkLocations get() = getStringList("finishing-phase.firework-locations").toLocationEntities()
    }
}
