/*
 * Saves an online player's state to a per-UUID YAML file and later puts it back, deleting the file
 * once done. GameListener uses the file's presence on join to decide whether to restore. Items are
 * kept as material and amount only.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.repository

import java.io.File
import java.util.UUID
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.application.config.MainConfigSettings
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack

/** One file a player: inventory, location, game mode, health, food, level and experience. */
class PlayerSnapshotRepository(private val folder: File) {
    /**
     * The name is the UUID with a .yml suffix, so each player has at most one snapshot and a
     * second save overwrites the first.
     */
    private fun file(uuid: UUID) = File(folder, "$uuid.yml")

    fun isSnapshotSavedOnFile(uuid: UUID) = file(uuid).exists()

    fun savePlayerSnapshot(player: PlayerEntity) {
        // An offline player writes nothing.
        val bukkitPlayer = player.toBukkit() ?: return
        val yaml = YamlConfiguration()
        // Each item is stored as "MATERIAL amount" under its content slot index, for example
        // inventory.0 = DIAMOND_SWORD 1. Empty and air slots are left out.
        bukkitPlayer.inventory.contents.forEachIndexed { slot, item ->
            if (item != null && item.type != Material.AIR) yaml.set("inventory.$slot", "${item.type.name} ${item.amount}")
        }
        val location = bukkitPlayer.location
        // A null world name clears that key instead of storing a value.
        listOf("world" to location.world?.name, "x" to location.x, "y" to location.y, "z" to location.z,
            "yaw" to location.yaw.toDouble(), "pitch" to location.pitch.toDouble()).forEach { (key, value) -> yaml.set("location.$key", value) }
        yaml.set("gamemode", bukkitPlayer.gameMode.name)
        yaml.set("health", bukkitPlayer.health)
        yaml.set("food", bukkitPlayer.foodLevel)
        yaml.set("level", bukkitPlayer.level)
        yaml.set("exp", bukkitPlayer.exp.toDouble())
        // The folder is created on the first save.
        folder.mkdirs()
        yaml.save(file(player.uuid))
    }

    /** Gives the snapshot back (the location with `teleport-back`) and deletes its file. */
    fun restore(player: PlayerEntity) {
        val bukkitPlayer = player.toBukkit() ?: return
        val file = file(player.uuid).takeIf { it.exists() } ?: return
        val yaml = YamlConfiguration.loadConfiguration(file)
        // Clearing first means slots absent from the file end up empty rather than keeping what
        // the player carries now.
        bukkitPlayer.inventory.clear()
        yaml.getConfigurationSection("inventory")?.getKeys(false)?.forEach { slot ->
            val (type, amount) = yaml.getString("inventory.$slot")!!.split(" ")
            bukkitPlayer.inventory.setItem(slot.toInt(), ItemStack(Material.valueOf(type), amount.toInt()))
        }
        player.setFlyingState(false)
        // With teleport-back off the player stays where they are.
        if (MainConfigSettings.TELEPORT_BACK) player.teleport(yaml.getConfigurationSection("location")?.toLocationEntity())
        // Missing values fall back to survival, 20 health, 20 food, level 0 and no experience.
        bukkitPlayer.gameMode = GameMode.valueOf(yaml.getString("gamemode") ?: GameMode.SURVIVAL.name)
        bukkitPlayer.health = yaml.getDouble("health", 20.0)
        bukkitPlayer.foodLevel = yaml.getInt("food", 20)
        bukkitPlayer.level = yaml.getInt("level")
        bukkitPlayer.exp = yaml.getDouble("exp").toFloat()
        // The file is deleted only after every field is applied, so isSnapshotSavedOnFile stays
        // true until the restore finishes.
        file.delete()
    }
}
