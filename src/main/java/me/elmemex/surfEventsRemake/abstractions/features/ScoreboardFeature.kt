/*
 * Contract for a game sidebar: viewers are added and removed one at a time, and updateSidebar
 * takes per-player line sets with the game id. MusicId wraps a string.
 */
package me.elmemex.surfEventsRemake.abstractions.features

import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.game.GameId
import me.elmemex.surfEventsRemake.abstractions.sidebar.SidebarData

interface ScoreboardFeature {
    fun addViewer(player: PlayerEntity)

    fun removeViewer(player: PlayerEntity)

    fun updateSidebar(sidebars: Set<SidebarData>, gameId: GameId)
}

data class MusicId(val value: String)
