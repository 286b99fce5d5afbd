// Stand-in for the Paper API: plugins and the event bus; see README.
package org.bukkit.plugin

import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

interface Plugin {
    val name: String
}

class PluginManager {
    private class Registration(val listener: Listener, val plugin: Plugin, val methods: List<Method>)

    private val registrations = mutableListOf<Registration>()
    internal val plugins = LinkedHashMap<String, Plugin>()

    fun registerEvents(listener: Listener, plugin: Plugin) {
        /**
         * Handlers run in order of method name, with no priority or ignoreCancelled, unlike
         * Bukkit, which orders them by EventPriority and can skip cancelled events.
         */
        val methods = (listener.javaClass.methods + listener.javaClass.declaredMethods).distinct()
            .filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterCount == 1 }
            .sortedBy { it.name }
            .onEach { it.isAccessible = true }
        registrations += Registration(listener, plugin, methods)
    }

    internal fun unregister(listener: Listener) = registrations.removeAll { it.listener === listener }

    fun callEvent(event: Event) {
        for (r in registrations.toList()) for (m in r.methods) {
            if (!m.parameterTypes[0].isAssignableFrom(event.javaClass)) continue
            try {
                m.invoke(r.listener, event)
            } catch (e: Throwable) {
                val cause = (e as? InvocationTargetException)?.cause ?: e
                Bukkit.server.emit("[server] error in ${r.listener.javaClass.simpleName}.${m.name}: $cause")
                cause.printStackTrace()
            }
        }
    }

    fun getPlugin(name: String): Plugin? = plugins[name]

    fun disablePlugin(plugin: Plugin) {
        if (plugin !is JavaPlugin || !plugin.isEnabled) return
        plugin.isEnabled = false
        try { plugin.onDisable() } finally {
            registrations.removeAll { it.plugin === plugin }
            Bukkit.getScheduler().cancelTasks(plugin)
        }
    }
}
