/*
 * Global holder objects through which commands, use cases and game features reach the plugin's
 * managers, repositories, services, use cases, adapters and integrations. All fields except the
 * two integrations are lateinit, so reading one before the plugin assigns it throws
 * UninitializedPropertyAccessException. The integrations are nullable, and callers must handle
 * null.
 */
package me.elmemex.surfEventsRemake.lite.bukkit.containers

import me.elmemex.surfEventsRemake.abstractions.adapters.ActionbarAdapter
import me.elmemex.surfEventsRemake.abstractions.adapters.AudioAdapter
import me.elmemex.surfEventsRemake.abstractions.managers.MenuManager
import me.elmemex.surfEventsRemake.abstractions.repository.ConfigRepository
import me.elmemex.surfEventsRemake.abstractions.repository.MenuRepository
import me.elmemex.surfEventsRemake.abstractions.services.MinigameInfoService
import me.elmemex.surfEventsRemake.abstractions.usecases.factory.LoadMinigameUseCase
import me.elmemex.surfEventsRemake.abstractions.usecases.minigame.EliminationUseCase
import me.elmemex.surfEventsRemake.abstractions.usecases.minigame.HandlePlayerJoinMinigameUseCase
import me.elmemex.surfEventsRemake.abstractions.usecases.visual.OpenMenuUseCase
import me.elmemex.surfEventsRemake.abstractions.usecases.visual.UpdateMenuUseCase
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.EntityAdapter
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers.CommandManager
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers.SchedulerManager
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers.TitleManager
import me.elmemex.surfEventsRemake.lite.bukkit.integrations.DiscordIntegration
import me.elmemex.surfEventsRemake.lite.bukkit.integrations.SchematicManager
import me.elmemex.surfEventsRemake.lite.bukkit.repository.MinigameFactoryRepository
import me.elmemex.surfEventsRemake.lite.bukkit.repository.MinigameScheduleRepository
import me.elmemex.surfEventsRemake.lite.bukkit.repository.PlayerSnapshotRepository
import me.elmemex.surfEventsRemake.lite.bukkit.repository.StatisticsRepository
import me.elmemex.surfEventsRemake.lite.bukkit.services.LoggerService
import me.elmemex.surfEventsRemake.lite.bukkit.services.MessagingService
import me.elmemex.surfEventsRemake.lite.bukkit.services.PlayerProvider

/** Filled by the plugin on enable, in this file's order. */
object Managers {
    /**
     * GenericPositionBasedGame schedules its repeating check through this, so it has to be set
     * before any game starts that check.
     */
    lateinit var schedulerManager: SchedulerManager
    lateinit var commandManager: CommandManager
    lateinit var menuManager: MenuManager
    lateinit var audioAdapter: AudioAdapter
    lateinit var actionbarAdapter: ActionbarAdapter
    lateinit var titleManager: TitleManager
}

object Repositories {
    lateinit var playerSnapshotRepository: PlayerSnapshotRepository
    /**
     * EliminationUseCase looks up the running game here for every elimination.
     */
    lateinit var minigameFactoryRepository: MinigameFactoryRepository
    lateinit var menuRepository: MenuRepository
    lateinit var configRepository: ConfigRepository
    lateinit var minigameScheduleRepository: MinigameScheduleRepository
    lateinit var statisticsRepository: StatisticsRepository
}

object Services {
    lateinit var messagingService: MessagingService
    /**
     * SchedulerManager logs failed guarded jobs through this, so it must be assigned before any
     * such job runs.
     */
    lateinit var loggerService: LoggerService
    lateinit var playerProvider: PlayerProvider
    lateinit var minigameInfoService: MinigameInfoService
}

object UseCases {
    lateinit var loadMinigameUseCase: LoadMinigameUseCase
    lateinit var updateMenuUseCase: UpdateMenuUseCase
    lateinit var openMenuUseCase: OpenMenuUseCase
    /**
     * Invoked by the position-check task for each playing player found below the arena.
     */
    lateinit var eliminationUseCase: EliminationUseCase
    lateinit var handlePlayerJoinMinigameUseCase: HandlePlayerJoinMinigameUseCase
}

object Adapters {
    lateinit var entity: EntityAdapter
}

object Integrations {
    /**
     * Only this instance remembers the last posted game, so replacing it makes the next check post
     * the current next game again.
     */
    var discordIntegrationSystem: DiscordIntegration? = null
    /**
     * Null when not created, so the caller must check it before listing schematics.
     */
    var schematicManager: SchematicManager? = null
}
