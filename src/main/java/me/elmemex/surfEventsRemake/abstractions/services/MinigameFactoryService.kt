/*
 * Maps a config's meta.type to one of four game classes and builds the game through reflection
 * with the constructor that takes (String, MinigameFactoryService). An unknown type and a
 * constructor that fails are both logged and give null.
 */
package me.elmemex.surfEventsRemake.abstractions.services

import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.games.blockparty.BlockPartyMinigame
import me.elmemex.surfEventsRemake.lite.games.boatrace.BoatRaceMinigame
import me.elmemex.surfEventsRemake.lite.games.paintball.PaintballMinigame
import me.elmemex.surfEventsRemake.lite.games.spleef.SpleefMinigame

/** Creates the game class that a config's `meta.type` names. */
class MinigameFactoryService {
    /**
     * Keys are matched exactly, so a type written as "BlockParty" is not found.
     */
    private val types = mapOf(
        "blockparty" to BlockPartyMinigame::class.java,
        "boatrace" to BoatRaceMinigame::class.java,
        "paintball" to PaintballMinigame::class.java,
        "spleef" to SpleefMinigame::class.java,
    )

    fun create(id: MinigameId): SurfEventsMinigame? {
        val type = Repositories.configRepository.getConfig(id)?.meta?.type
        // Without a config, the type is null, no class matches, and the error reads 'null'. A
        // class listed here must declare the (String, MinigameFactoryService) constructor.
        val constructor = types[type]?.getDeclaredConstructor(String::class.java, MinigameFactoryService::class.java)
            ?: return null.also { Services.loggerService.error("Unknown game type '$type' for ${id.value}") }
        // Reflection reaches the private constructors too.
        constructor.isAccessible = true
        // newInstance wraps an exception from the constructor in InvocationTargetException, so the
        // log prints its cause, such as the failing config lookup in SurfEventsMinigame.
        return runCatching { constructor.newInstance(id.value, this) }
            .onFailure { Services.loggerService.error("Unable to create ${id.value}: ${it.cause ?: it}") }
            .getOrNull()
    }
}
