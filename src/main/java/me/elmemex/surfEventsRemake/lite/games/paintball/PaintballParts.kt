/*
 * Paintball's scored team type, its snowball hit listener and its timed tasks. An enemy player's
 * snowball hitting a player who is not invincible announces the kill, scores for the shooter's
 * team and respawns the victim. The round manager schedules invincibility and a once-per-second
 * tie-break action bar, each registered in the game's task registry under its own key.
 */
package me.elmemex.surfEventsRemake.lite.games.paintball

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.GameTeam
import me.elmemex.surfEventsRemake.lite.bukkit.utils.present
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.entity.Snowball
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.ProjectileHitEvent

class PaintballTeam(
    players: MutableSet<MinigamePlayer>,
    id: String,
    displayName: String,
    canTalk: Boolean,
    val spawnLocation: Location?,
) : GameTeam(players, id, displayName, canTalk) {
    /**
     * Starts at 0 for each team object.
     */
    var score = 0
}

class PaintballEvents(private val game: PaintballMinigame) : Listener {

    @EventHandler
    fun snowballHit(event: ProjectileHitEvent) {
        // Hits are ignored once the game is no longer running.
        if (!game.isRunning) return
        // Only snowballs shot by a player count; other projectiles and non-player shooters are
        // ignored.
        val shooter = (event.entity as? Snowball)?.shooter as? Player ?: return
        val victim = event.hitEntity as? Player ?: return
        val shooterTeam = game.getTeamByPlayerId(shooter.uniqueId) ?: return
        // Both players must belong to a team, so hits on or by someone without one are ignored.
        val victimTeam = game.getTeamByPlayerId(victim.uniqueId) ?: return
        // A hit on a team mate or an invincible victim scores nothing, and the victim stays where
        // they are.
        if (shooterTeam == victimTeam || game.isInvincible(victim.uniqueId)) return

        // The kill is announced before the victim is respawned.
        Services.messagingService.broadcastToMinigame(
            game.killMessage.placeholders("killer" to shooter.name, "victim" to victim.name), game.gameId
        )
        game.incrementTeamScore(shooterTeam.id)
        game.respawnPlayer(victim)
    }
}

/** Task key of one player's invincibility. */
data class PaintballInvincibleTask(val uuid: UUID)

/** Task key of the tie-break's action bar. */
object PaintballTieBreakTask

class PaintballRoundManager(private val game: PaintballMinigame) {
    fun startInvincible(uuid: UUID) {
        // Seconds become ticks, so an invincibleTime of 3 expires after 60 ticks. The key compares
        // equal for the same UUID.
        game.tasks.triggerTask(PaintballInvincibleTask(uuid), Managers.schedulerManager.runLater((game.invincibleTime * 20).toLong()) {
            game.clearInvincible(uuid)
        })
    }

    fun startTieBreak(seconds: Int) {
        // A missing key falls back to the default text.
        val text = game.config.getString("messages.tiebreak-actionbar", "&6Tie-break: {time}s")
        var left = seconds
        lateinit var task: ScheduledTaskEntity
        task = Managers.schedulerManager.runRepeating(0, 20) {
            // With seconds 3 the bar shows 3, 2 and 1 at ticks 0, 20 and 40, and the task cancels
            // itself on the run at tick 60. Seconds of 0 or less show nothing.
            if (left <= 0) return@runRepeating task.cancel()
            game.players.present()
                .forEach { Managers.actionbarAdapter.sendActionbar(it.player.uuid, text.placeholders("time" to left.toString())) }
            left--
        }
        game.tasks.triggerTask(PaintballTieBreakTask, task)
    }
}
