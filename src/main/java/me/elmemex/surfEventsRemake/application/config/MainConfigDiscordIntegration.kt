/*
 * Process-wide Discord settings, written by MainConfigDiscordIntegrationLoader and read by
 * DiscordIntegration when it posts.
 */
package me.elmemex.surfEventsRemake.application.config

object MainConfigDiscordIntegration {
    var ENABLED: Boolean = false

    var SENDNEXTEVENTMESSAGE: Boolean = false

    var WEBHOOK_URL: String = ""

    var NEXT_EVENT_MESSAGE: String = ""
}
