/*
 * Enforces spleef rules for one SpleefMinigame as a Bukkit listener. While the game is RUNNING, a
 * projectile shot by a player that hits a block inside the corner1–corner2 box goes through
 * destroyArea. Chickens hatched from eggs inside that box are cancelled. Players in the game's
 * list whose state is neither LEFT nor NOT_PARTICIPATING get non-CUSTOM health regain cancelled,
 * and their item pickups cancelled.
 */
package me.elmemex.surfEventsRemake.lite.games.spleef

import me.elmemex.surfEventsRemake.abstractions.enums.MinigameState
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import org.bukkit.entity.Chicken
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.CreatureSpawnEvent
import org.bukkit.event.entity.EntityPickupItemEvent
import org.bukkit.event.entity.EntityRegainHealthEvent
import org.bukkit.event.entity.ProjectileHitEvent

class SpleefEvents(val game: SpleefMinigame) : Listener {

    @EventHandler
    fun arrowHitBlock(event: ProjectileHitEvent) {
        if (game.state != MinigameState.RUNNING) return
        // Projectiles that hit an entity rather than a block have no hitBlock and are ignored.
        val target = event.hitBlock?.location ?: return
        // Only player-shot projectiles count; any other shooter is skipped.
        val shooter = (event.entity.shooter as? Player) ?: return

        if (target.toLocationEntity().isInside(game.corner1, game.corner2)) {
            // breakAllBlocks overrides the blocksToBreak list; otherwise only listed materials are
            // destroyed, credited to the shooter's UUID.
            if (game.breakAllBlocks) {
                game.destroyArea(target, 1, shooter.uniqueId)
            } else if (game.blocksToBreak.contains(target.block.type)) {
                game.destroyArea(target, 1, shooter.uniqueId)
            }
            // The projectile is removed on any hit inside the box, even when no block was
            // destroyed.
            event.entity.remove()
        }
    }

    @EventHandler
    fun onCreatureSpawn(event: CreatureSpawnEvent) {
        val location = event.entity.location
        // Only chickens from eggs inside the arena are blocked; other spawn reasons or locations
        // pass.
        if (location.toLocationEntity().isInside(game.corner1, game.corner2) && event.entity is Chicken &&
            event.spawnReason == CreatureSpawnEvent.SpawnReason.EGG
        ) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun cancelRegen(event: EntityRegainHealthEvent) {
        if (event.entity is Player) {
            val player = event.entity as Player

            // Matches by UUID; a listed player who LEFT or is NOT_PARTICIPATING regenerates
            // normally, as does anyone not listed.
            val found = game.players.any {
                it.player.uuid == player.uniqueId &&
                    (it.state != PlayerState.LEFT &&
                        it.state != PlayerState.NOT_PARTICIPATING)
            }

            if (!found) {
                return
            }

            // CUSTOM regain still passes, so only the other regain reasons are blocked.
            if (event.regainReason != EntityRegainHealthEvent.RegainReason.CUSTOM) {
                event.isCancelled = true
            }
        }
    }

    @EventHandler
    fun cancelPickup(event: EntityPickupItemEvent) {
        if (event.entity is Player) {
            val player = event.entity as Player

            val found = game.players.any {
                it.player.uuid == player.uniqueId &&
                    (it.state != PlayerState.LEFT &&
                        it.state != PlayerState.NOT_PARTICIPATING)
            }

            // The item entity is removed as well as the pickup cancelled, so it does not stay on
            // the ground.
            if (found) {
                event.item.remove()
                event.isCancelled = true
            }
        }
    }
}
