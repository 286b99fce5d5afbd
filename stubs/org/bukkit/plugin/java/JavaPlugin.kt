// Stand-in for the Paper API: the plugin base class; see README.
package org.bukkit.plugin.java

import org.bukkit.Bukkit
import org.bukkit.command.PluginCommand
import org.bukkit.configuration.file.*
import org.bukkit.plugin.Plugin
import java.io.File
import java.io.InputStream
import java.util.logging.*

abstract class JavaPlugin : Plugin {
    final override val name: String = pendingName ?: javaClass.simpleName
    val dataFolder: File = File(Bukkit.server.root, "plugins/$name")
    val logger: Logger = name.let { pluginName -> Logger.getLogger("standin.plugin.$pluginName").apply {
        useParentHandlers = false
        handlers.forEach { removeHandler(it) }
        addHandler(object : Handler() {
            override fun publish(r: LogRecord) = Bukkit.server.emit("[$pluginName] ${r.level}: ${SimpleFormatter().formatMessage(r)}")
            override fun flush() {}
            override fun close() {}
        })
    } }
    var isEnabled = false
        internal set
    internal val commands = LinkedHashMap<String, PluginCommand>()
    private var config: FileConfiguration? = null
    private val configFile get() = File(dataFolder, "config.yml")

    open fun onEnable() {}
    open fun onDisable() {}

    fun getResource(path: String): InputStream? = javaClass.classLoader.getResourceAsStream(path)

    fun saveResource(path: String, replace: Boolean) {
        val target = File(dataFolder, path)
        if (target.exists() && !replace) return
        val input = getResource(path) ?: throw IllegalArgumentException("resource $path not found")
        target.parentFile.mkdirs()
        input.use { i -> target.outputStream().use { i.copyTo(it) } }
    }

    fun saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false)
    }

    fun reloadConfig() {
        config = if (configFile.exists()) YamlConfiguration.loadConfiguration(configFile)
        else YamlConfiguration().also { c -> getResource("config.yml")?.use { c.loadFromString(it.reader().readText()) } }
    }

    fun getConfig(): FileConfiguration {
        if (config == null) reloadConfig()
        return config!!
    }

    fun getCommand(name: String): PluginCommand? = commands[name.lowercase()]

    companion object {
        internal var pendingName: String? = null
    }
}
