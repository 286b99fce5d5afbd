/*
 * Reusable implementations of the game capability interfaces. The position check and the
 * last-player rule read the game's players repository. The race keeps checkpoints in memory, and
 * the team game keeps teams and selection items in insertion order.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.features.games.generics

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.GameTasks
import me.elmemex.surfEventsRemake.abstractions.entities.LocationEntity
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.abstractions.enums.EliminationType
import me.elmemex.surfEventsRemake.abstractions.repository.MinigamePlayersRepository
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.UseCases
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.GameTeam
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.LastPlayerRemainingGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.PositionBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.RaceGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.TeamBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing
import org.bukkit.inventory.ItemStack
import kotlin.math.min

/** Out of place means below the arena's lowest corner. */
class GenericPositionBasedGame(
    private val corner1: LocationEntity,
    private val corner2: LocationEntity,
    private val positionCheckDelay: Int,
    private val playerRepository: MinigamePlayersRepository,
    private val tasks: GameTasks,
    private val gameId: String,
) : PositionBasedGame {
    /**
     * Assigned by startPositionCheckTask so the game can cancel the check through the interface.
     */
    override var positionCheckTask: ScheduledTaskEntity? = null

    /**
     * Corners at y 60 and 40 put a player at y 39.5 out of place, but not one at exactly 40.
     */
    override fun checkPositionCondition(minigamePlayer: MinigamePlayer) =
        minigamePlayer.player.location.y < min(corner1.y, corner2.y)

    /** Eliminates the players out of place every `positionCheckDelay` ticks. */
    fun startPositionCheckTask() {
        // First run comes after one tick; a delay of zero or less is raised to one, so 0 means a
        // check every tick.
        val task = Managers.schedulerManager.runRepeating(1, positionCheckDelay.toLong().coerceAtLeast(1)) {
            playerRepository.all().playing().filter { checkPositionCondition(it) }
                .forEach { UseCases.eliminationUseCase(it.player.uuid, EliminationType.REGULAR, gameId) }
        }
        positionCheckTask = task
        tasks.triggerTask(this, task)
    }
}

class GenericLastPlayerRemainingGame(private val playerRepository: MinigamePlayersRepository) : LastPlayerRemainingGame {
    /**
     * Example: three playing players give false, while one or zero give true.
     */
    override fun checkWinCondition() = playerRepository.all().playing().size <= 1
}

class GenericRaceGame(private val gameId: String) : RaceGame {
    private val checkpoints = mutableMapOf<UUID, LocationEntity>()

    override fun updatePlayerCheckpoint(playerId: UUID, location: LocationEntity) =
        updatePlayerCheckpoint(playerId, location, false)

    override fun updatePlayerCheckpoint(playerId: UUID, location: LocationEntity, force: Boolean) {
        // Without force, only players who already have a checkpoint get a new one, so each
        // player's first checkpoint has to be set with force.
        if (force || playerId in checkpoints) checkpoints[playerId] = location
    }

    override fun getPlayerCheckpoint(playerId: UUID) = checkpoints[playerId]

    override fun removePlayerCheckpoint(playerId: UUID) {
        checkpoints.remove(playerId)
    }

    override fun checkFinishCondition(playerId: UUID) = false
}

/** Teams by id, each with the item that selects it. */
class GenericTeamBasedGame(private val gameId: String) : TeamBasedGame {
    /**
     * Linked maps keep insertion order, which decides the hotbar slot of each team's item and
     * which team wins size ties in assignPlayersWithoutTeam.
     */
    override val teamMap = linkedMapOf<String, GameTeam>()
    private val selectionItems = linkedMapOf<String, ItemStack>()

    override fun getPlayerTeam(playerId: UUID) =
        teamMap.values.firstOrNull { team -> team.players.any { it.player.uuid == playerId } }

    override fun instantiateTeam(team: GameTeam, item: ItemStack) {
        teamMap[team.id] = team
        selectionItems[team.id] = item
    }

    override fun giveTeamSelectionItems(minigamePlayer: MinigamePlayer) {
        val inventory = minigamePlayer.player.toBukkit()?.inventory ?: return
        // Items fill slots 0, 1, 2 and on in team insertion order; clones keep the stored items
        // from changing through the inventory.
        selectionItems.values.forEachIndexed { slot, item -> inventory.setItem(slot, item.clone()) }
    }

    override fun selectTeam(minigamePlayer: MinigamePlayer, item: ItemStack?): Boolean {
        // isSimilar ignores stack size and is false for null, so a null or unknown item returns
        // false before any team changes.
        val teamId = selectionItems.entries.firstOrNull { it.value.isSimilar(item) }?.key ?: return false
        // Removing the player from every team first keeps each player in at most one team when
        // switching.
        teamMap.values.forEach { team -> team.players.removeIf { it.player.uuid == minigamePlayer.player.uuid } }
        teamMap.getValue(teamId).players.add(minigamePlayer)
        return true
    }

    override fun assignPlayersWithoutTeam(players: Set<MinigamePlayer>) {
        // Sizes are re-read for each player and ties go to the earliest team: teams of 2 and 1
        // plus two unassigned players end at 3 and 2. With no teams, nobody is added.
        players.filter { getPlayerTeam(it.player.uuid) == null }.forEach { player ->
            teamMap.values.minByOrNull { it.players.size }?.players?.add(player)
        }
    }
}
