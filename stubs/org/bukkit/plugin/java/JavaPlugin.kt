// Stand-in for the Paper API: the plugin base class; see README.
package org.bukkit.plugin.java

import org.bukkit.Bukkit
import org.bukkit.configuration.file.*
import org.bukkit.plugin.Plugin
import java.io.File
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
    // Loaded once from the data folder, with no defaults from the bundled config.yml, unlike
    // Bukkit's getConfig, which sets that file as its defaults.
    private val loadedConfig by lazy { YamlConfiguration.loadConfiguration(File(dataFolder, "config.yml")) }

    open fun onEnable() {}
    open fun onDisable() {}

    fun saveResource(path: String, replace: Boolean) {
        val target = File(dataFolder, path)
        if (target.exists() && !replace) return
        val input = requireNotNull(javaClass.classLoader.getResourceAsStream(path)) { "resource $path not found" }
        target.parentFile.mkdirs()
        input.use { i -> target.outputStream().use { i.copyTo(it) } }
    }

    fun saveDefaultConfig() = saveResource("config.yml", false)

    fun getConfig(): FileConfiguration = loadedConfig

    fun getCommand(name: String) = Bukkit.server.commands[name.lowercase()]

    companion object {
        internal var pendingName: String? = null
    }
}
