/*
 * Startup and shutdown of the plugin. On enable it writes the first-run files and reads the main
 * config into the MainConfig holders. It then fills the global containers (Managers, Repositories,
 * Services, UseCases, Adapters, Integrations) that the rest of the code reads. Last, it registers
 * the listeners and the command and starts the schedule task. The config loaders must run before
 * the containers are filled, because the Discord integration is chosen from
 * MainConfigDiscordIntegration.ENABLED. On disable the schedule task is cancelled and every
 * running game is unloaded with disabling = true, so players get their state back without waiting
 * on a game's unload future.
 */
package me.elmemex.surfEventsRemake

import java.io.File
import me.elmemex.surfEventsRemake.abstractions.adapters.ActionbarAdapter
import me.elmemex.surfEventsRemake.abstractions.adapters.AudioAdapter
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.abstractions.repository.ConfigRepository
import me.elmemex.surfEventsRemake.abstractions.repository.MenuRepository
import me.elmemex.surfEventsRemake.abstractions.services.MinigameInfoService
import me.elmemex.surfEventsRemake.abstractions.usecases.factory.LoadMinigameUseCase
import me.elmemex.surfEventsRemake.abstractions.usecases.minigame.EliminationUseCase
import me.elmemex.surfEventsRemake.abstractions.usecases.visual.OpenMenuUseCase
import me.elmemex.surfEventsRemake.abstractions.usecasesimpl.minigame.HandlePlayerJoinMinigameUseCaseImpl
import me.elmemex.surfEventsRemake.abstractions.usecasesimpl.visual.UpdateMenuUseCaseImpl
import me.elmemex.surfEventsRemake.application.config.MainConfigDiscordIntegration
import me.elmemex.surfEventsRemake.application.tasks.SchedulerTask
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.EntityAdapter
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers.BukkitMenuManager
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers.CommandManager
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers.SchedulerManager
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.managers.TitleManager
import me.elmemex.surfEventsRemake.lite.bukkit.commands.SurfEventsCommand
import me.elmemex.surfEventsRemake.lite.bukkit.config.loader.MainConfigDiscordIntegrationLoader
import me.elmemex.surfEventsRemake.lite.bukkit.config.loader.MainConfigMessagesLoader
import me.elmemex.surfEventsRemake.lite.bukkit.config.loader.MainConfigPlaceholdersLoader
import me.elmemex.surfEventsRemake.lite.bukkit.config.loader.MainConfigSettingsLoader
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Adapters
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Integrations
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.containers.UseCases
import me.elmemex.surfEventsRemake.lite.bukkit.integrations.DiscordIntegration
import me.elmemex.surfEventsRemake.lite.bukkit.integrations.SchematicManager
import me.elmemex.surfEventsRemake.lite.bukkit.listener.GameListener
import me.elmemex.surfEventsRemake.lite.bukkit.listener.MenuListener
import me.elmemex.surfEventsRemake.lite.bukkit.repository.MinigameFactoryRepository
import me.elmemex.surfEventsRemake.lite.bukkit.repository.MinigameScheduleRepository
import me.elmemex.surfEventsRemake.lite.bukkit.repository.PlayerSnapshotRepository
import me.elmemex.surfEventsRemake.lite.bukkit.repository.StatisticsRepository
import me.elmemex.surfEventsRemake.lite.bukkit.services.LoggerService
import me.elmemex.surfEventsRemake.lite.bukkit.services.MessagingService
import me.elmemex.surfEventsRemake.lite.bukkit.services.PlayerProvider
import me.elmemex.surfEventsRemake.lite.extra.papi.PapiImplementation
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

class SurfEventsRemake : JavaPlugin() {
    /**
     * Handle of the schedule task started at the end of onEnable, kept so onDisable can cancel it.
     * It stays null if onEnable never reached that step.
     */
    private var schedulerTask: ScheduledTaskEntity? = null

    override fun onEnable() {
        // Set before anything else, because code such as SurfEventsMinigame.load reads the
        // lateinit instance, and reading it unset throws UninitializedPropertyAccessException.
        instance = this
        // Written before getConfig, so that on a first run the config is read from the file just
        // saved.
        saveDefaultFiles()
        val config = getConfig()
        // All four loaders read parts of the same config. The Discord loader must have run before
        // the Integrations step below reads ENABLED.
        MainConfigSettingsLoader(config).load()
        MainConfigPlaceholdersLoader(config).load()
        MainConfigMessagesLoader(config).load()
        MainConfigDiscordIntegrationLoader(config).load()

        Managers.schedulerManager = SchedulerManager(this)
        Managers.commandManager = CommandManager()
        Managers.menuManager = BukkitMenuManager()
        Managers.audioAdapter = AudioAdapter()
        Managers.actionbarAdapter = ActionbarAdapter()
        Managers.titleManager = TitleManager()

        // Every repository gets its own path under the data folder. ConfigRepository reads the
        // games folder once, when it is built, so a game folder added while the plugin runs is
        // only seen after the next enable.
        Repositories.playerSnapshotRepository = PlayerSnapshotRepository(File(dataFolder, "snapshots"))
        Repositories.minigameFactoryRepository = MinigameFactoryRepository()
        Repositories.menuRepository = MenuRepository()
        Repositories.configRepository = ConfigRepository(File(dataFolder, "games"))
        Repositories.minigameScheduleRepository = MinigameScheduleRepository(File(dataFolder, "schedule.yml"))
        Repositories.statisticsRepository = StatisticsRepository(File(dataFolder, "stats.yml"))

        Services.messagingService = MessagingService()
        Services.loggerService = LoggerService(logger, File(dataFolder, "logs"))
        Services.playerProvider = PlayerProvider()
        Services.minigameInfoService = MinigameInfoService()

        UseCases.loadMinigameUseCase = LoadMinigameUseCase()
        UseCases.updateMenuUseCase = UpdateMenuUseCaseImpl()
        UseCases.openMenuUseCase = OpenMenuUseCase()
        UseCases.eliminationUseCase = EliminationUseCase()
        UseCases.handlePlayerJoinMinigameUseCase = HandlePlayerJoinMinigameUseCaseImpl()

        Adapters.entity = EntityAdapter()
        // Stays null when the integration is disabled, so anything reading
        // discordIntegrationSystem must handle null.
        Integrations.discordIntegrationSystem = if (MainConfigDiscordIntegration.ENABLED) DiscordIntegration() else null
        Integrations.schematicManager = SchematicManager(dataFolder)

        Bukkit.getPluginManager().registerEvents(GameListener(), this)
        Bukkit.getPluginManager().registerEvents(MenuListener(), this)
        // Bukkit returns null when the plugin description declares no such command; the safe call
        // then skips the executor.
        getCommand("surfevents")?.setExecutor(SurfEventsCommand())
        // The placeholder expansion is registered only when a plugin named PlaceholderAPI is
        // loaded.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) PapiImplementation().register()
        // Started last, when every container is already filled.
        schedulerTask = SchedulerTask().start()
    }

    override fun onDisable() {
        schedulerTask?.cancel()
        // Each running game is unloaded with disabling = true. It cancels its tasks and restores
        // its players right away instead of after onMinigameUnload completes.
        Repositories.minigameFactoryRepository.getGamesRunning().forEach { it.unload(disabling = true) }
    }

    /** The files of a first run: config, schedule and one example game per type. */
    private fun saveDefaultFiles() {
        // saveDefaultConfig leaves an existing config.yml as it is.
        saveDefaultConfig()
        // With replace = false, saveResource does not overwrite a schedule.yml that is already
        // there.
        if (!File(dataFolder, "schedule.yml").exists()) saveResource("schedule.yml", false)
        // The example games are written only when the games folder is missing entirely. Deleting
        // one example game keeps it deleted, while deleting the whole folder brings back all four.
        if (File(dataFolder, "games").exists()) return
        listOf("blockparty", "boatrace", "paintball", "spleef").forEach { saveResource("games/$it/config.yml", false) }
    }

    companion object {
        /**
         * Assigned at the start of onEnable; reading it earlier throws.
         */
        lateinit var instance: SurfEventsRemake
    }
}
