package me.elmemex.surfEventsRemake.lite.games.spleef

import java.util.UUID
import java.util.concurrent.CompletableFuture
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.services.MinigameFactoryService
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import me.elmemex.surfEventsRemake.lite.bukkit.utils.SidebarType
import org.bukkit.Location
import org.bukkit.Material

class SpleefMinigame(gameId: String, factoryService: MinigameFactoryService) : SurfEventsMinigame(gameId, factoryService) {
    override val allowDamage = false
    override val allowHunger = false
    override val allowItemDrops = false
    override val allowBuilding = false
    override val hasCountdown = true
    override val sidebarType = SidebarType.PlayersAlive

    val corner1 = config.getSection("locations.corner1").toLocationEntity()
    val corner2 = config.getSection("locations.corner2").toLocationEntity()
    val breakAllBlocks = config.getBoolean("settings.break-all-blocks", true)
    val blocksToBreak = config.getStringList("settings.blocks-to-break").map { Material.valueOf(it.uppercase()) }

    override fun canGameLoad() = TODO("issue 11")

    override fun onMinigameLoad() = TODO("issue 11")

    override fun onMinigameStart() = TODO("issue 11")

    override fun onMinigameFinish() = TODO("issue 11")

    override fun onMinigameUnload(): CompletableFuture<Unit> = TODO("issue 11")

    override fun onEliminatePlayer(minigamePlayer: MinigamePlayer) = TODO("issue 11")

    override fun onPlayerJoin(minigamePlayer: MinigamePlayer) = TODO("issue 11")

    fun destroyArea(location: Location, radius: Int, breaker: UUID): Unit = TODO("issue 11")
}
