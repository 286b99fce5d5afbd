package me.elmemex.surfEventsRemake.lite.games.paintball

import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.GameTeam
import org.bukkit.Location
import org.bukkit.event.Listener

class PaintballTeam(
    players: MutableSet<MinigamePlayer>,
    id: String,
    displayName: String,
    canTalk: Boolean,
    val spawnLocation: Location?,
) : GameTeam(players, id, displayName, canTalk) {
    var score = 0
}

class PaintballEvents(private val game: PaintballMinigame) : Listener

class PaintballRoundManager(private val game: PaintballMinigame) {
    fun startInvincible(uuid: UUID) {
        TODO("issue 10")
    }

    fun startTieBreak(seconds: Int) {
        TODO("issue 10")
    }
}
