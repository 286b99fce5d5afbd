package me.elmemex.surfEventsRemake.lite.bukkit.features.games

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.LocationEntity
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import org.bukkit.inventory.ItemStack

/** A game that checks where its players are every so often. */
interface PositionBasedGame {
    /**
     * Holds the running check so it can be cancelled.
     */
    var positionCheckTask: ScheduledTaskEntity?

    /** True for a player out of place. */
    fun checkPositionCondition(minigamePlayer: MinigamePlayer): Boolean
}

interface LastPlayerRemainingGame {
    /** True when one player or none still plays. */
    fun checkWinCondition(): Boolean
}

interface RaceGame {
    fun updatePlayerCheckpoint(playerId: UUID, location: LocationEntity)

    /** With [force] the checkpoint is set even for a player who has none yet. */
    fun updatePlayerCheckpoint(playerId: UUID, location: LocationEntity, force: Boolean)

    /**
     * Null for a player with no checkpoint.
     */
    fun getPlayerCheckpoint(playerId: UUID): LocationEntity?

    fun removePlayerCheckpoint(playerId: UUID)

    fun checkFinishCondition(playerId: UUID): Boolean
}

/**
 * Open for subclassing. The player set is changed in place by team selection.
 */
open class GameTeam(
    val players: MutableSet<MinigamePlayer>,
    val id: String,
    val displayName: String,
    val canTalk: Boolean,
)

interface TeamBasedGame {
    /**
     * Keyed by team id.
     */
    val teamMap: Map<String, GameTeam>

    /**
     * Null for a player in no team.
     */
    fun getPlayerTeam(playerId: UUID): GameTeam?

    /** Adds the team with the item that selects it. */
    fun instantiateTeam(team: GameTeam, item: ItemStack)

    fun giveTeamSelectionItems(minigamePlayer: MinigamePlayer)

    /** Puts the player in the team whose selection item this is; false for any other item. */
    fun selectTeam(minigamePlayer: MinigamePlayer, item: ItemStack?): Boolean

    /** Puts each player with no team in the smallest team. */
    fun assignPlayersWithoutTeam(players: Set<MinigamePlayer>)
}
