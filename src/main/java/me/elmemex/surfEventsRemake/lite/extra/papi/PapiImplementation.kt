/*
 * Serves PlaceholderAPI placeholders under the "surfevents" identifier. It answers each request
 * from the minigame schedule, player statistics and running-game repositories, and from the
 * minigame info service. onRequest splits the parameter text on underscores. A fixed set of first
 * words is answered directly. Any other first word is taken as a game id, and its second word
 * picks a field of that running game. Missing players, arguments or data give fallback text such
 * as "0", "--" or an empty string.
 */
package me.elmemex.surfEventsRemake.lite.extra.papi

import me.clip.placeholderapi.expansion.PlaceholderExpansion
import me.elmemex.surfEventsRemake.abstractions.entities.toStringFormat
import me.elmemex.surfEventsRemake.abstractions.values.MinigameId
import me.elmemex.surfEventsRemake.abstractions.enums.MinigameState
import me.elmemex.surfEventsRemake.application.config.MainConfigPlaceholders
import me.elmemex.surfEventsRemake.application.config.parseString
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Repositories
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.TeamBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.utils.DayOfWeekMapper
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing

import org.bukkit.OfflinePlayer

class PapiImplementation : PlaceholderExpansion() {
    override fun getIdentifier(): String = "surfevents"
    override fun getAuthor(): String = "SurfEvents"

    override fun getVersion(): String = "1.0.0"

    @Suppress("SpellCheckingInspection")
    override fun onRequest(player: OfflinePlayer?, params: String): String {
        // Arguments after the first word are read by index from this list, so "next_time" becomes
        // ["next", "time"].
        val split = params.split("_")
        val firstArg = split.getOrNull(0)

        when {
            firstArg == "next" -> {
                // Only "next_time" returns the next scheduled datetime, or "--" when nothing is
                // scheduled. Any other second word returns the game's display name.
                return if (split.getOrNull(1) == "time")
                    Repositories.minigameScheduleRepository.getNextMinigameScheduled()?.datetime?.toStringFormat() ?: "--"
                else {
                    val nextMinigame = Repositories.minigameScheduleRepository.getNextMinigameScheduled()
                    // A scheduled id of "random" shows the configured random label instead of a
                    // name lookup. When nothing is scheduled, the name branch returns an empty
                    // string.
                    if (nextMinigame?.gameId?.value == "random") {
                        MainConfigPlaceholders.RANDOM_NAME
                    } else Services.minigameInfoService.getMinigameName(nextMinigame?.gameId ?: return "")
                }
            }

            firstArg == "wins" -> {
                // A null player, or a player with no stored statistics, reads as "0".
                return (Repositories.statisticsRepository.getPlayerStatistics(player?.uniqueId ?: return "0")?.wins ?: 0).toString()
            }

            firstArg == "isplaying" -> {
                // The answer is YES when the factory repository reports any current game for this
                // player. A null player gets NO.
                return if (Repositories.minigameFactoryRepository.getPlayerCurrentGame(player?.uniqueId ?: return MainConfigPlaceholders.NO) != null) MainConfigPlaceholders.YES else MainConfigPlaceholders.NO
            }

            firstArg == "total-plays" -> {
                return (Repositories.statisticsRepository.getPlayerStatistics(player?.uniqueId ?: return "0")?.totalPlays ?: 0).toString()
            }

            firstArg == "type-plays" -> {
                val uuid = player?.uniqueId ?: return "0"
                val type = split.getOrNull(1) ?: return "0"
                // For "type-plays_X", the count stored under key X in typePlays is returned. A
                // missing key counts as 0.
                return (Repositories.statisticsRepository.getPlayerStatistics(uuid)?.typePlays?.get(type) ?: 0).toString()
            }

            firstArg == "type-wins" -> {
                val uuid = player?.uniqueId ?: return "0"
                val type = split.getOrNull(1) ?: return "0"
                return (Repositories.statisticsRepository.getPlayerStatistics(uuid)?.typeWins?.get(type) ?: 0).toString()
            }

            firstArg == "game-plays" -> {
                val uuid = player?.uniqueId ?: return "0"
                val gameId = split.getOrNull(1) ?: return "0"
                // A game id with no entry in gamePlays falls through to "0".
                return Repositories.statisticsRepository.getPlayerStatistics(uuid)?.gamePlays?.get(gameId) ?.toString() ?: "0"
            }

            firstArg == "game-wins" -> {
                val uuid = player?.uniqueId ?: return "0"
                val gameId = split.getOrNull(1) ?: return "0"
                return Repositories.statisticsRepository.getPlayerStatistics(uuid)?.gameWins?.get(gameId) ?.toString() ?: "0"
            }

            firstArg == "day" -> {
                // Only "day_event_..." requests are answered. For example, "day_event_0" gives the
                // name of today's first game, and "day_event_time_2" gives the time of the third.
                if(split.getOrNull(1) != "event") return ""
                val today = DayOfWeekMapper().todayAsDomainDay()
                // Sorting by datetime makes the position index follow today's chronological order.
                val schedule = Repositories.minigameScheduleRepository.getDaySchedule(today).sortedBy { it.datetime }

                val returnTime = split.getOrNull(2) == "time"
                // The position is zero-based and sits one word later when "time" is present. A
                // non-numeric position yields an empty string.
                val position = (if(returnTime) split.getOrNull(3) else split.getOrNull(2))?.toIntOrNull() ?: return ""

                // A position past the end of today's schedule yields an empty string.
                val game = schedule.getOrNull(position) ?: return ""


                return if(returnTime) game.datetime.toStringFormat()
                else if(game.gameId.value == "random") {
                    MainConfigPlaceholders.RANDOM_NAME
                } else Services.minigameInfoService.getMinigameName(game.gameId)
            }
            // This gives the same answer as "next" without the "time" word.
            firstArg == "next-event-name" -> {
                val nextMinigame = Repositories.minigameScheduleRepository.getNextMinigameScheduled()
                return if (nextMinigame?.gameId?.value == "random") {
                    MainConfigPlaceholders.RANDOM_NAME
                } else Services.minigameInfoService.getMinigameName(nextMinigame?.gameId ?: return "")
            }
            firstArg == "next-event-time" -> {
                return Repositories.minigameScheduleRepository.getNextMinigameScheduled()?.datetime?.toStringFormat() ?: "--"
            }
        }

        // Any first word not matched above lands here. For example, "my-game_players" looks up the
        // running game with id "my_game".
        val gameId = firstArg?.replace("-", "_") ?: return ""
        val game = Repositories.minigameFactoryRepository.getGameRunning(MinigameId(gameId))

        when(split.getOrNull(1)) {
            "delay" -> return game?.time.toString()
            "status" -> return game?.state?.parse().toString()
            "players" -> return game?.players?.playing()?.size.toString()
            "spectators" -> return game?.players?.minus(
                game?.players?.playing() ?: emptySet())?.size.toString()
            "running" -> return game?.isRunning.toString()
            "initializing-amount" -> return Services.minigameInfoService.getRemainingToInitialize(MinigameId(gameId)).toString()
            "starting-amount" -> return Services.minigameInfoService.getRemainingToStart(MinigameId(gameId)).toString()
            "isplaying" -> {
                // Splitting with limit = 3 keeps underscores inside the name, so "g_isplaying_a_b"
                // reads the name "a_b".
                val playerName = params.split("_", limit = 3).getOrNull(2) ?: return "false"
                // With no game running this answers "false". The name match ignores case.
                return (game?.players?.playing()
                    ?.map { it.player.name.lowercase() }
                    ?.contains(playerName.lowercase()) ?: false).toString()
            }
            "description" -> return Services.minigameInfoService.getMinigameDescription(MinigameId(gameId)).parseString()
            "display-name" -> return Services.minigameInfoService.getMinigameName(MinigameId(gameId))
            "team" -> {
                // Only a running team-based game answers. Every other case, including no running
                // game, gives an empty string.
                if(game !is TeamBasedGame) return ""
                val playerName = params.split("_", limit = 3).getOrNull(2) ?: return "false"
                // The name is resolved through the online player lookup. An unknown or offline
                // name gives an empty string.
                val team = game.getPlayerTeam(Services.playerProvider.getOnlinePlayerByName(playerName)?.uuid ?: return "")
                return team?.displayName ?: ""
            }
            else -> return ""
        }
    }

    /**
     * The when covers every state without an else branch. Adding a MinigameState value therefore
     * needs a label here before this compiles.
     */
    private fun MinigameState.parse(): String {
        return when(this) {
            MinigameState.LOADING -> MainConfigPlaceholders.LOADING
            MinigameState.WARMUP -> MainConfigPlaceholders.WARMUP
            MinigameState.STARTING -> MainConfigPlaceholders.STARTING
            MinigameState.COUNTDOWN -> MainConfigPlaceholders.COUNTDOWN
            MinigameState.RUNNING -> MainConfigPlaceholders.RUNNING
            MinigameState.FINISHING -> MainConfigPlaceholders.FINISHING
            MinigameState.CANCELLING -> MainConfigPlaceholders.CANCELLING
        }
    }
}
