package me.elmemex.surfEventsRemake.lite.bukkit.listener.usecases

import java.util.UUID
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

/** Called before a player joins a game; a listener that cancels it tells the player why. */
class AttemptPlayerJoinMinigameEvent(val gameId: String, val playerId: UUID, var reason: String?) : Event(), Cancellable {
    /**
     * Starts uncancelled, so the join goes ahead unless a listener cancels it.
     */
    override var isCancelled = false
}
