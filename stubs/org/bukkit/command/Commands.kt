// Stand-in for the Paper API: commands and senders; see README.
package org.bukkit.command

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import standin.plain

interface CommandSender : Audience {
    fun hasPermission(name: String): Boolean
}

class ConsoleCommandSender : CommandSender {
    override fun sendMessage(message: Component) = Bukkit.server.emit("[console] ${plain(message)}")
    override fun hasPermission(name: String) = true
}

open class Command(val name: String)

fun interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean
}

class PluginCommand(name: String) : Command(name) {
    internal var executor: CommandExecutor? = null
    /**
     * Null leaves the command with no executor, so it does nothing, unlike Bukkit, which falls
     * back to the owning plugin.
     */
    fun setExecutor(executor: CommandExecutor?) { this.executor = executor }
}
