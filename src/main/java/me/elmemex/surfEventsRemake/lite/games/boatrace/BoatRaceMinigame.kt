/*
 * Runs a boat race in which playing players are shuffled and each gets one configured boat spawn,
 * a boat and a first checkpoint, while any players beyond the number of spawns are eliminated. A
 * movement-block task holds riders during the countdown, and onMinigameStart cancels it and
 * teleports everyone back to their checkpoints. A repeating position task ends the game for the
 * first playing player found inside the box between corner1 and corner2. For every other player it
 * checks, it stores their current location as their checkpoint, and right-clicking with the
 * checkpoint item returns them there.
 */
package me.elmemex.surfEventsRemake.lite.games.boatrace

import java.util.UUID
import java.util.concurrent.CompletableFuture
import me.elmemex.surfEventsRemake.abstractions.entities.LocationEntity
import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.PlayerEntity
import me.elmemex.surfEventsRemake.abstractions.entities.ScheduledTaskEntity
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.enums.BoatTypeEnum
import me.elmemex.surfEventsRemake.abstractions.enums.EliminationType
import me.elmemex.surfEventsRemake.abstractions.sealed.GameEntityType
import me.elmemex.surfEventsRemake.abstractions.services.MinigameFactoryService
import me.elmemex.surfEventsRemake.abstractions.usecases.minigame.FinishMinigameIntent
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntities
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Adapters
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.features.InteractionFeature
import me.elmemex.surfEventsRemake.lite.bukkit.features.VehicleFeature
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.PositionBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.RaceGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.generics.GenericRaceGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.generics.GenericVehicleFeature
import me.elmemex.surfEventsRemake.lite.bukkit.utils.ItemBuilder
import me.elmemex.surfEventsRemake.lite.bukkit.utils.SidebarType
import me.elmemex.surfEventsRemake.lite.bukkit.utils.playing
import me.elmemex.surfEventsRemake.lite.bukkit.utils.setItem
import org.bukkit.Material
import org.bukkit.event.entity.EntityDismountEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerInteractEvent

class BoatRaceMinigame(
	gameId: String,
	factoryService: MinigameFactoryService
) : SurfEventsMinigame(gameId, factoryService), InteractionFeature, RaceGame by GenericRaceGame(gameId),
		PositionBasedGame,
		VehicleFeature by GenericVehicleFeature() {

	private val notEnoughBoatsMsg: String = config.getString("messages.not-enough-boats")
	private val teleportCheckpointMsg: String = config.getString("messages.teleport-checkpoint")
	private val positionCheckDelay: Int = config.getInt("settings.position-check-delay")
	/**
	 * Uppercased and defaulting to COMPASS, so it can be passed to Material.valueOf and compared
	 * with item.type.name in onRightClick.
	 */
	private val checkpointItemType: String = config.getString("settings.checkpoint-item", "COMPASS").uppercase()
	private val checkpointItemName: String = config.getString("settings.checkpoint-item-name")
	/**
	 * Uppercased so it can be matched against BoatTypeEnum constant names in spawnBoatForPlayer.
	 */
	private val boatType: String = config.getString("settings.boat-type").uppercase()
	private val giveDefaultItems: Boolean = config.getBoolean("settings.give-default-items", true)

	private val corner1: LocationEntity = config.getSection("locations.corner1").toLocationEntity()
	private val corner2: LocationEntity = config.getSection("locations.corner2").toLocationEntity()
	private val boatLocations: List<LocationEntity> = config.getStringList("locations.boats-locations").toLocationEntities()

	/**
	 * Stays null until startPositionCheckTask assigns it before the countdown.
	 */
	override var positionCheckTask: ScheduledTaskEntity? = null

	override var allowDamage: Boolean = false
	override var allowBuilding: Boolean = false
	override val allowItemDrops: Boolean = false
	override val allowHunger: Boolean = false
	override val sidebarType = SidebarType.PlayersAlive
	override val hasCountdown = true

	/**
	 * The game loads only with at least one boat spawn and with both corners in the same world,
	 * because those corners bound the finish box.
	 */
	override fun canGameLoad(): Boolean = boatLocations.isNotEmpty() && corner1.world == corner2.world

	override fun onMinigameLoad() {
	}

	override fun onStartBeforeCountdown() {
		// One iterator is shared by the whole loop, so each spawn is handed out once. For example,
		// with 5 spawns and 7 players, the last 2 in shuffled order are eliminated.
		val boatLocationsIterator = boatLocations.iterator()

		this.players.playing()
			.shuffled()
			.forEach {
				// Players left without a boat location are eliminated
				if(!boatLocationsIterator.hasNext()) {
					this@BoatRaceMinigame.eliminatePlayer(it.player.uuid, EliminationType.REGULAR, gameId)
					it.player.sendMessage(notEnoughBoatsMsg)
					return@forEach
				}
				val spawnLocation = boatLocationsIterator.next()
				it.player.teleport(spawnLocation)
				this@BoatRaceMinigame.spawnBoatForPlayer(spawnLocation, it.player)
				// The spawn point becomes the player's first checkpoint, used by onMinigameStart
				// and by the checkpoint item.
				this@BoatRaceMinigame.updatePlayerCheckpoint(it.player.uuid, spawnLocation, true)
				if(this@BoatRaceMinigame.giveDefaultItems) this@BoatRaceMinigame.giveDefaultItems(it.player)
			}
		// Both tasks start before the countdown, and the movement block is cancelled again in
		// onMinigameStart.
		startPositionCheckTask()
		movementBlockTask.start()
	}

	override fun onMinigameStart() {
		movementBlockTask.cancel()
		this.players.playing().forEach {
			// The position task may already have overwritten this checkpoint during the countdown
			// with the player's sampled location.
			val spawnLocation = getPlayerCheckpoint(it.player.uuid)
			it.player.teleport(spawnLocation)
		}
	}

	private fun spawnBoatForPlayer(
		locationEntity: LocationEntity,
		player: PlayerEntity
	) {
		// The boat type comes from config, and the returned entity id is what seats the player
		// through addPlayerToVehicle.
		val boatId = Adapters.entity.spawnEntity(
			GameEntityType.Boat(
				BoatTypeEnum.valueOf(boatType)
			),
			locationEntity
		)
		addPlayerToVehicle(player.uuid, boatId)
	}

	override fun onMinigameFinish() {
		// Iterates over all players, not only those still playing, so eliminated players are
		// dismounted too.
		this.players.forEach {
			removePlayerFromVehicle(it.player.uuid)
		}
	}

	override fun onMinigameUnload(): CompletableFuture<Unit> {
		return CompletableFuture.completedFuture(Unit)
	}

	override fun onEliminatePlayer(minigamePlayer: MinigamePlayer) {
		// This also covers players eliminated for lacking a boat spawn, who had no checkpoint set.
		this.removePlayerCheckpoint(minigamePlayer.player.uuid)
	}

	override fun onPlayerJoin(minigamePlayer: MinigamePlayer) {
	}

	override fun checkFinishCondition(
		playerId: UUID
	): Boolean = playerRepository.get(playerId)?.player?.location?.isInside(corner1, corner2) ?: false

	override fun checkPositionCondition(
		minigamePlayer: MinigamePlayer
	): Boolean {
		return false
	}


	private fun giveDefaultItems(player: PlayerEntity) {
		// If the configured name is not a Material, an error is logged and a compass is used
		// instead. The item always goes into slot 0.
		player.setItem(
			ItemBuilder(
				runCatching { Material.valueOf(checkpointItemType) }.onFailure {
					Services.loggerService.error("Unable to parse $checkpointItemType to material.")
				}.getOrDefault(
					Material.COMPASS
				)
			).name(checkpointItemName).build(), 0
		)
	}

	/**
	 * Created with the game, started in onStartBeforeCountdown and cancelled in onMinigameStart.
	 */
	val movementBlockTask = BoatRaceBlockMovementTask(this)

	private fun startPositionCheckTask() {
		// Starts after a delay of 1 and repeats every positionCheckDelay scheduler ticks.
		positionCheckTask = Managers.schedulerManager.runRepeating(1, positionCheckDelay.toLong()) {
			for(it in this.players.playing()) {
				// The loop breaks at the first finisher. Players checked earlier in that run still
				// have their checkpoints updated, but later ones are skipped for that run.
				if(checkFinishCondition(it.player.uuid)) {
					this@BoatRaceMinigame.finishGame(FinishMinigameIntent.SoloPlayer(it.player), gameId)
					break
				}
				this@BoatRaceMinigame.updatePlayerCheckpoint(it.player.uuid, it.player.location)
			}
		}
		tasks.triggerTask(BoatRacePositionTask, positionCheckTask!!)
	}

	override fun onLeftClick(
		minigamePlayer: MinigamePlayer,
		event: PlayerInteractEvent
	) {
	}

	override fun onRightClickEntity(
		minigamePlayer: MinigamePlayer,
		event: PlayerInteractAtEntityEvent
	) {
	}

	override fun onRightClick(
		minigamePlayer: MinigamePlayer,
		event: PlayerInteractEvent
	) {
		val item = event.player.inventory.itemInMainHand
		// The match is on the material name of the main-hand item only, not on its display name.
		if(item.type.name == checkpointItemType) {
			teleportToCheckPoint(minigamePlayer)
		}
	}

	private fun teleportToCheckPoint(minigamePlayer: MinigamePlayer) {
		// Returns the player to the last location the position task stored, or to their spawn if
		// it has not run yet.
		minigamePlayer.player.teleport(getPlayerCheckpoint(minigamePlayer.player.uuid), true)
		minigamePlayer.player.sendMessage(teleportCheckpointMsg)
	}
}
