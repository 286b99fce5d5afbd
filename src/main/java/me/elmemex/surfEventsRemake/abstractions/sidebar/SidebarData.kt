/*
 * One player's sidebar, as a set of text lines, each with its position.
 */
package me.elmemex.surfEventsRemake.abstractions.sidebar

import java.util.UUID

data class SidebarData(val playerId: UUID, val content: Set<SidebarLine>)

data class SidebarLine(val text: String, val index: Int)
