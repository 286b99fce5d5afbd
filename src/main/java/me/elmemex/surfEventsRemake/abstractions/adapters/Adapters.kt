/*
 * Sends an action bar text or a sound to a player by UUID; a player who is not online is skipped.
 * The sound name is parsed as an Adventure key and played on the master source at volume and pitch
 * 1.
 */
package me.elmemex.surfEventsRemake.abstractions.adapters

import java.util.UUID
import me.elmemex.surfEventsRemake.lite.bukkit.utils.parseColors
import net.kyori.adventure.key.Key
import net.kyori.adventure.sound.Sound
import org.bukkit.Bukkit

class ActionbarAdapter {
    fun sendActionbar(uuid: UUID, text: String) {
        Bukkit.getPlayer(uuid)?.sendActionBar(parseColors(text))
    }
}

class AudioAdapter {
    fun sendAudioEffect(uuid: UUID, sound: String) {
        Bukkit.getPlayer(uuid)?.playSound(Sound.sound(Key.key(sound), Sound.Source.MASTER, 1f, 1f))
    }
}
