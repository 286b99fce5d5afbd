// Stand-in for the Paper API: commands and senders; see README.
package org.bukkit.command

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import standin.legacyPlain
import standin.plain

interface CommandSender : Audience {
    val name: String
    fun sendMessage(message: String)
    fun hasPermission(name: String): Boolean
}

class ConsoleCommandSender : CommandSender {
    override val name = "CONSOLE"
    val shown: MutableList<String> = mutableListOf()
    private fun say(text: String) {
        shown += text
        Bukkit.server.emit("[console] $text")
    }
    override fun sendMessage(message: String) = say(legacyPlain(message))
    override fun sendMessage(message: Component) = say(plain(message))
    override fun hasPermission(name: String) = true
}

open class Command(val name: String)

fun interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean
}

class PluginCommand(name: String) : Command(name) {
    private var executor: CommandExecutor? = null
    fun setExecutor(executor: CommandExecutor?) { this.executor = executor }
    fun getExecutor() = executor
}
