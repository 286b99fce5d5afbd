/*
 * Copies the discord section's four keys into MainConfigDiscordIntegration, overwriting earlier
 * values, and must run before DiscordIntegration reads them.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.config.loader

import me.elmemex.surfEventsRemake.application.config.MainConfigDiscordIntegration

import org.bukkit.configuration.file.FileConfiguration

/**
 * Loads the "discord" section into the shared MainConfigDiscordIntegration values.
 */
class MainConfigDiscordIntegrationLoader(private val config: FileConfiguration) {
    fun load() {
        MainConfigDiscordIntegration.ENABLED = config.getBoolean("discord.enabled")
        MainConfigDiscordIntegration.SENDNEXTEVENTMESSAGE = config.getBoolean("discord.send-next-event-message")
        // Missing boolean keys read as false and missing strings take the elvis fallback, so an
        // absent section leaves ENABLED false rather than failing.
        MainConfigDiscordIntegration.WEBHOOK_URL = config.getString("discord.webhook-url") ?: ""
        MainConfigDiscordIntegration.NEXT_EVENT_MESSAGE = config.getString("discord.next-event-message") ?: ""
    }
}
