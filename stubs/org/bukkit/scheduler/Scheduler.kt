// Stand-in for the Paper API: the tick scheduler; see README.
package org.bukkit.scheduler

import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.java.JavaPlugin

interface BukkitTask {
    fun cancel()
    val isCancelled: Boolean
}

class BukkitScheduler {
    private inner class Task(val id: Int, val plugin: Plugin, val body: Runnable, var due: Long, val period: Long) : BukkitTask {
        override var isCancelled = false
        override fun cancel() { isCancelled = true; tasks -= this }
    }

    private val tasks = mutableListOf<Task>()
    private var nextId = 1
    private var currentTick = 0L

    private fun add(plugin: Plugin, body: Runnable, delay: Long, period: Long): BukkitTask =
        if (plugin is JavaPlugin && !plugin.isEnabled) throw IllegalStateException("Plugin ${plugin.name} attempted to register task while disabled")
        else Task(nextId++, plugin, body, currentTick + maxOf(1L, delay), period).also { tasks += it }

    fun runTask(plugin: Plugin, task: Runnable) = add(plugin, task, 0, -1)
    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long) = add(plugin, task, delay, -1)
    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long) = add(plugin, task, delay, maxOf(1L, period))
    /**
     * Runs on the tick loop like runTask, one tick later, unlike Bukkit, which runs it on another
     * thread.
     */
    fun runTaskAsynchronously(plugin: Plugin, task: Runnable) = add(plugin, task, 0, -1)
    fun cancelTasks(plugin: Plugin) = tasks.filter { it.plugin === plugin }.forEach { it.cancel() }

    fun tick() {
        currentTick++
        val due = tasks.filter { it.due <= currentTick }.sortedWith(compareBy({ it.due }, { it.id }))
        for (t in due) {
            if (t.isCancelled) continue
            if (t.period > 0) t.due = currentTick + t.period else tasks -= t
            try {
                t.body.run()
            } catch (e: Throwable) {
                Bukkit.server.emit("[server] error in task ${t.id}: $e")
                e.printStackTrace()
            }
        }
    }
}
