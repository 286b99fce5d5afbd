/*
 * Interfaces for something that can receive a message and for a task handle that can be cancelled.
 */
package me.elmemex.surfEventsRemake.abstractions.entities

interface SenderEntity {
    fun sendMessage(message: String)
}

interface ScheduledTaskEntity {
    fun cancel()

    fun isCancelled(): Boolean
}
