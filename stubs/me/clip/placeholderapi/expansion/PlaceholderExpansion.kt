// Stand-in for PlaceholderAPI: placeholder expansions; see README.
package me.clip.placeholderapi.expansion

import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer

abstract class PlaceholderExpansion {
    abstract fun getIdentifier(): String
    abstract fun getAuthor(): String
    abstract fun getVersion(): String
    open fun onRequest(player: OfflinePlayer?, params: String): String? = null
    /**
     * Always returns true, unlike PlaceholderAPI, whose register can return false when the
     * expansion is not registered.
     */
    fun register(): Boolean {
        Bukkit.server.expansions[getIdentifier().lowercase()] = this
        return true
    }
}
