/*
 * Enums shared by the games: game modes with the same names as Bukkit's, game and player states,
 * elimination kinds and boat woods.
 */
package me.elmemex.surfEventsRemake.abstractions.enums

enum class GamemodeType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

enum class MinigameState { LOADING, WARMUP, STARTING, COUNTDOWN, RUNNING, FINISHING, CANCELLING }

enum class PlayerState { ACTIVE, SPECTATOR, LEFT, NOT_PARTICIPATING }

enum class EliminationType { REGULAR }

enum class BoatTypeEnum { OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, DARK_OAK, MANGROVE, CHERRY }
