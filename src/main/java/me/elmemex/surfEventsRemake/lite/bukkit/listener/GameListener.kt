/*
 * Applies each running game's rules to the players in it and routes their clicks and quits to that
 * game. Every handler first resolves the event's entity through gameOf, and any failed lookup
 * leaves the event untouched. Rule events are cancelled when the game's matching allow flag is
 * false. Clicks reach only ACTIVE players. A join restores a saved snapshot after a delay if the
 * player is in no game.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.listener

import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.enums.PlayerState
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toPlayerEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.features.InteractionFeature
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.TeamBasedGame
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.FoodLevelChangeEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

/** Holds each game's rules for its players and hands their clicks and quits to the game. */
class GameListener : Listener {
    /**
     * Needs three lookups to succeed: the player's current game id, that game still running, and
     * the player in the game's own repository. Non-players and players outside a running game
     * yield null, so mobs and idle players never get a game's rules, and an id pointing to a game
     * no longer running also yields null.
     */
    private fun gameOf(entity: Any?): Pair<SurfEventsMinigame, MinigamePlayer>? {
        val player = entity as? Player ?: return null
        val id = Repositories.minigameFactoryRepository.getPlayerCurrentGame(player.uniqueId) ?: return null
        val game = Repositories.minigameFactoryRepository.getGameRunning(id) ?: return null
        return game to (game.playerRepository.get(player.uniqueId) ?: return null)
    }

    /**
     * Cancels only and never uncancels, so an event already cancelled by another listener stays
     * cancelled even when the game allows it.
     */
    private fun cancelUnless(event: Cancellable, entity: Any?, allowed: (SurfEventsMinigame) -> Boolean) {
        val (game, _) = gameOf(entity) ?: return
        if (!allowed(game)) event.isCancelled = true
    }

    @EventHandler
    fun onDamage(event: EntityDamageEvent) = cancelUnless(event, event.entity) { it.allowDamage }

    @EventHandler
    fun onHunger(event: FoodLevelChangeEvent) = cancelUnless(event, event.entity) { it.allowHunger }

    @EventHandler
    fun onDrop(event: PlayerDropItemEvent) = cancelUnless(event, event.player) { it.allowItemDrops }

    @EventHandler
    fun onBreak(event: BlockBreakEvent) = cancelUnless(event, event.player) { it.allowBuilding }

    @EventHandler
    fun onPlace(event: BlockPlaceEvent) = cancelUnless(event, event.player) { it.allowBuilding }

    @EventHandler
    fun onInteract(event: PlayerInteractEvent) {
        // Spectators and other non-ACTIVE players are dropped here, so they can neither pick a
        // team nor trigger game clicks.
        val (game, minigamePlayer) = gameOf(event.player)?.takeIf { it.second.state == PlayerState.ACTIVE } ?: return
        // A right click that selectTeam accepts is consumed and not passed on as a game click; a
        // refused one falls through to the InteractionFeature handling.
        if (event.action.isRightClick && game is TeamBasedGame && game.selectTeam(minigamePlayer, event.item)) return
        if (game !is InteractionFeature) return
        // Actions that are neither left nor right clicks, such as physical ones, reach neither
        // handler.
        if (event.action.isLeftClick) game.onLeftClick(minigamePlayer, event)
        else if (event.action.isRightClick) game.onRightClick(minigamePlayer, event)
    }

    @EventHandler
    fun onInteractEntity(event: PlayerInteractAtEntityEvent) {
        val (game, minigamePlayer) = gameOf(event.player)?.takeIf { it.second.state == PlayerState.ACTIVE } ?: return
        (game as? InteractionFeature)?.onRightClickEntity(minigamePlayer, event)
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        // Only a player still resolvable by gameOf is removed from the game; their current-game
        // entry in the factory repository is not touched here.
        gameOf(event.player)?.first?.removePlayer(event.player.uniqueId)
    }

    /** A player who quit during a game gets their snapshot back after `inventory-login-delay` ticks. */
    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val uuid = event.player.uniqueId
        if (!Repositories.playerSnapshotRepository.isSnapshotSavedOnFile(uuid)) return
        // A player still registered to a game is not restored, and the snapshot stays on file.
        if (Repositories.minigameFactoryRepository.getPlayerCurrentGame(uuid) != null) return
        // The player is looked up again by UUID when the task runs, so one who left during the
        // delay is skipped and keeps the file for the next join.
        Managers.schedulerManager.runLater(MainConfigSettings.INVENTORY_LOGIN_DELAY.toLong()) {
            Bukkit.getPlayer(uuid)?.let { Repositories.playerSnapshotRepository.restore(it.toPlayerEntity()) }
        }
    }
}
