/*
 * Reads the subcommand and game name from the arguments and hands the work to use cases. Each
 * complete, recognized form returns early, and anything that falls out of the when ends at the
 * usage message. Start and menu need the surfevents.admin permission; join needs only a player
 * sender.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.commands

import me.elmemex.surfEventsRemake.abstractions.menu.MenuId
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.application.config.MainConfigMessages
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.BukkitConsoleEntity
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toPlayerEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.UseCases
import me.elmemex.surfEventsRemake.lite.bukkit.utils.DayOfWeekMapper
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

/** `/surfevents join|start <game>`, `/surfevents menu`; anything else answers with the usage. */
class SurfEventsCommand : CommandExecutor {
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean {
        val player = (sender as? Player)?.toPlayerEntity()
        // The console and other non-player senders are wrapped so every reply goes through the
        // same sendMessage call.
        val entity = player ?: BukkitConsoleEntity(sender)
        val game = args.getOrNull(1)
        val admin = sender.hasPermission("surfevents.admin")
        // Example: the console sending join arena has no player, so the join branch does nothing
        // and the usage text is sent; start with no game name ends the same way.
        when (args.getOrNull(0)?.lowercase()) {
            "join" -> if (player != null && game != null) return true.also { UseCases.handlePlayerJoinMinigameUseCase(player, game) }
            "start" -> if (game != null) return true.also {
                if (admin) UseCases.loadMinigameUseCase(MinigameId(game), entity) else entity.sendMessage(MainConfigMessages.NO_PERMISSION)
            }
            "menu" -> if (player != null) return true.also {
                if (admin) UseCases.openMenuUseCase(MenuId.EventsSchedule(DayOfWeekMapper().todayAsDomainDay()), player)
                else entity.sendMessage(MainConfigMessages.NO_PERMISSION)
            }
        }
        entity.sendMessage(MainConfigMessages.USAGE)
        return true
    }
}
