package me.elmemex.surfEventsRemake.abstractions.repository

import java.io.File
import me.elmemex.surfEventsRemake.abstractions.entities.MinigameConfig
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId

/** The game configs `<id>/config.yml` under the games folder, read once, by id in name order. */
class ConfigRepository(folder: File) {
    /**
     * A missing folder gives no configs. New folders are picked up only when the repository is
     * built again. associate keeps the sorted order.
     */
    val configs: Map<MinigameId, MinigameConfig> = (folder.listFiles() ?: emptyArray())
        .filter { File(it, "config.yml").isFile }
        .sortedBy { it.name }
        .associate { MinigameId(it.name) to MinigameConfig(File(it, "config.yml")) }

    fun getConfigs(): List<MinigameId> = configs.keys.toList()

    fun getConfig(id: MinigameId): MinigameConfig? = configs[id]
}
