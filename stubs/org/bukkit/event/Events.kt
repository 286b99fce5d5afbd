// Stand-in for the Paper API: event basics; see README.
package org.bukkit.event

import org.bukkit.Bukkit

abstract class Event

interface Cancellable {
    var isCancelled: Boolean
}

interface Listener

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler

class HandlerList {
    companion object {
        fun unregisterAll(listener: Listener) = Bukkit.getPluginManager().unregister(listener)
    }
}
