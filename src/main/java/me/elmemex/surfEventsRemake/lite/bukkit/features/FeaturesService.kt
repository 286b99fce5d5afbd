/*
 * Keeps a game's on-screen features in step with its state: one boss bar shown to every attached
 * player and, when USE_SCOREBOARDS is set, a sidebar. addListenerToGameFeatures attaches a player
 * and refreshes right away, and removePlayer detaches one. update rebuilds the boss bar title and
 * then the sidebar lines from the game's state, time and players.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.features

import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.enums.MinigameState
import me.elmemex.surfEventsRemake.abstractions.features.MusicId
import me.elmemex.surfEventsRemake.abstractions.sidebar.SidebarData
import me.elmemex.surfEventsRemake.abstractions.sidebar.SidebarLine
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.visual.BukkitScoreboardFeature
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.utils.SidebarType
import me.elmemex.surfEventsRemake.lite.bukkit.utils.parseColors
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing
import me.elmemex.surfEventsRemake.lite.bukkit.utils.present
import net.kyori.adventure.bossbar.BossBar
import net.kyori.adventure.text.Component

class GameBossBar {
    /**
     * One bar shared by all viewers, so a title change reaches everyone showing it.
     */
    private val bar = BossBar.bossBar(Component.empty(), 1f, BossBar.Color.BLUE, BossBar.Overlay.PROGRESS)

    fun updateBossBarTitle(title: String) {
        bar.name(parseColors(title))
    }

    fun addViewer(player: PlayerEntity) {
        // Players not online are skipped.
        player.toBukkit()?.showBossBar(bar)
    }

    fun removeViewer(player: PlayerEntity) {
        player.toBukkit()?.hideBossBar(bar)
    }
}

/** A game's sidebar (with `use-scoreboards`) and boss bar, fed every second by the game's timer. */
class FeaturesService(private val game: SurfEventsMinigame) {
    private val scoreboard = if (MainConfigSettings.USE_SCOREBOARDS)
        /**
         * The title falls back to the game id when scoreboard.title is missing from the game's
         * config.
         */
        BukkitScoreboardFeature(game.config.getString("scoreboard.title", game.gameId)) else null
    private val bossBar = GameBossBar()

    fun bossBar() = bossBar

    fun addListenerToGameFeatures(player: PlayerEntity) {
        scoreboard?.addViewer(player)
        bossBar.addViewer(player)
        update()
    }

    fun removePlayer(player: PlayerEntity) {
        scoreboard?.removeViewer(player)
        bossBar.removeViewer(player)
    }

    /** The custom music as a sound of that name for every player of the game. */
    fun runCustomMusic(gameId: MinigameId, music: MusicId) {
        // Sent by sound name through the audio adapter; only players listed as present hear it.
        game.players.present()
            .forEach { Managers.audioAdapter.sendAudioEffect(it.player.uuid, music.value) }
    }

    /** From FINISHING on, only `FinishingPhaseTask` titles the boss bar. */
    fun update() {
        if (game.state == MinigameState.FINISHING) return
        bossBar.updateBossBarTitle(
            placeholders(game.config.getString("messages.boss-bar", "{state} {time}"), "state" to game.state.name, "time" to game.time.toString())
        )
        val scoreboard = scoreboard ?: return
        // Outside a running game the sidebar changes only during warm-up with WARMUP_SCOREBOARD
        // set; the boss bar title above is updated either way.
        if (!game.isRunning && !(game.state == MinigameState.WARMUP && MainConfigSettings.WARMUP_SCOREBOARD)) return
        val sidebars = when (game.sidebarType) {
            SidebarType.Custom -> game.generateCustomSidebars()
            SidebarType.PlayersAlive -> {
                val texts = MainConfigSettings.PLAYERS_ALIVE_SCOREBOARD_TITLE + game.players.playing().map { it.player.name }
                // Scores count down from the list size, giving the title lines the highest scores:
                // one title line plus players A and B gives scores 3, 2 and 1.
                val lines = texts.mapIndexed { index, text -> SidebarLine(text, texts.size - index) }.toSet()
                // The lines list only playing players, yet every present player receives them.
                game.players.present().map { SidebarData(it.player.uuid, lines) }.toSet()
            }
        }
        scoreboard.updateSidebar(sidebars, game.id)
    }
}
