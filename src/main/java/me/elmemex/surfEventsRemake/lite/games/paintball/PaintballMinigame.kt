/*
 * Runs a two-team paintball round: settings and both entrance locations are read from config when
 * the object is built, teams are created on load, and each player is teleported and given a weapon
 * and dyed armor on start. Shooting fires a snowball from the configured weapon, limited by a
 * per-player cooldown. Last-shot times and the set of invincible players are kept here and cleared
 * on finish. When the timer ends, team scores decide a winner, no winner, or a tie break that
 * eliminates lower teams and passes a new 30-step timer to PaintballRoundManager.
 */
package me.elmemex.surfEventsRemake.lite.games.paintball

import java.util.UUID
import java.util.concurrent.CompletableFuture

import me.elmemex.surfEventsRemake.abstractions.entities.MinigamePlayer
import me.elmemex.surfEventsRemake.abstractions.entities.SurfEventsMinigame
import me.elmemex.surfEventsRemake.abstractions.enums.EliminationType
import me.elmemex.surfEventsRemake.abstractions.services.MinigameFactoryService
import me.elmemex.surfEventsRemake.abstractions.sidebar.SidebarData
import me.elmemex.surfEventsRemake.abstractions.sidebar.SidebarLine
import me.elmemex.surfEventsRemake.abstractions.usecases.minigame.FinishMinigameIntent
import me.elmemex.surfEventsRemake.application.utils.placeholders
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkit
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toBukkitLocation
import me.elmemex.surfEventsRemake.lite.bukkit.adapters.toLocationEntity
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Managers
import me.elmemex.surfEventsRemake.lite.bukkit.containers.Services
import me.elmemex.surfEventsRemake.lite.bukkit.features.InteractionFeature
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.TeamBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.features.games.generics.GenericTeamBasedGame
import me.elmemex.surfEventsRemake.lite.bukkit.utils.ItemBuilder
import me.elmemex.surfEventsRemake.lite.bukkit.utils.SidebarType
import me.elmemex.surfEventsRemake.lite.bukkit.utils.parseColors

import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.entity.Snowball
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.LeatherArmorMeta

/**
 * TeamBasedGame members are delegated to a GenericTeamBasedGame built with the same gameId.
 */
class PaintballMinigame(
    gameId: String,
    factoryService: MinigameFactoryService
) : SurfEventsMinigame(gameId, factoryService),
    InteractionFeature,
    TeamBasedGame by GenericTeamBasedGame(gameId){
    override var allowDamage = false
    override val allowHunger = false
    override val allowItemDrops = false
    override var allowBuilding = false
    override val hasCountdown = true
    override val sidebarType: SidebarType = SidebarType.Custom

    /**
     * Both entrances must be in the same world, or canGameLoad refuses to load.
     */
    private val team1Spawn = config.getSection("locations.entrance1").toLocationEntity()
    private val team2Spawn = config.getSection("locations.entrance2").toLocationEntity()

    /**
     * The name is upper-cased so lowercase config values such as "diamond_hoe" match the Material
     * constant; a missing or unknown name falls back to STONE_SWORD.
     */
    val weapon = try { Material.valueOf(config.getString("settings.weapon").uppercase()) } catch (_: Exception) { Material.STONE_SWORD }
    /**
     * Counted in ticks: isPlayerInShootDelay multiplies it by 50 ms, so the default 5 gives 250
     * ms.
     */
    val cooldown = config.getInt("settings.weapon-cooldown", 5)
    private val weaponName = config.getString("settings.weapon-name")
    val invincibleTime = config.getDouble("settings.invincible-time", 5.0)
    val killMessage = config.getString("messages.kill")
    val tieBreakMsg = config.getString("messages.tiebreak")
    private val team1Name = config.getString("settings.team1-name", "Red")
    private val team2Name = config.getString("settings.team2-name", "Blue")
    val allowLeftClick = config.getBoolean("settings.left-click-shoot", false)
    /**
     * Scales the normalized look direction, so the value becomes the snowball's speed in blocks
     * per tick.
     */
    val projectileVelocity = config.getDouble("settings.projectile-velocity", 1.0)
    val useShootSound = config.getBoolean("audio.enable-shoot-sound", false)
    val shootSound = config.getString("audio.shoot-sound", "minecraft:entity.zombie.attack_wooden_door")
    val enableTeamSelection = config.getBoolean("settings.enable-team-selection")

    val playersLine = config.getString("scoreboard.players-line")
    val scoreLine = config.getString("scoreboard.score-line")
    val yourTeamLine = config.getString("scoreboard.your-team")

    /**
     * Keeps only PaintballTeam entries with their ids, in teamMap's order. The map is rebuilt on
     * every call, so the sidebar loop rebuilds it for each player.
     */
    fun gameTeams(): Map<String, PaintballTeam> =
        teamMap.mapNotNull { (id, team) ->
            (team as? PaintballTeam)?.let { id to it }
        }.toMap()

    /**
     * Scores count down from 100 so lines stay in insertion order. With two teams: header 100,
     * team one 99–97, team two 96–94, and your-team at 93, since the last line does not decrement.
     * Spacers get distinct prefixes &0, &1, &2 so no two blank lines are equal.
     */
    override fun generateCustomSidebars(): Set<SidebarData> {
        val finalContent = mutableSetOf<SidebarData>()
        for (minigamePlayer in players) {
            var line = 100
            var lineChar = 0
            val lines = mutableSetOf<SidebarLine>()
            // Header
            lines.add(SidebarLine("&0<empty>", line--))
            lineChar++
            for ((_, teamData) in gameTeams()) {
                // Team score
                lines.add(SidebarLine(scoreLine.placeholders("team" to teamData.displayName, "score" to teamData.score.toString()), line--))
                // Team player count
                lines.add(SidebarLine(playersLine.placeholders("team" to teamData.displayName, "players" to teamData.players.size.toString()), line--))
                // Category space
                lines.add(SidebarLine("&$lineChar<empty>", line--))
                lineChar++
            }
            // Player's Team
            val playerTeamId = getPlayerTeam(minigamePlayer.player.uuid)?.id
            // A player with no team gets an empty team text.
            lines.add(SidebarLine(yourTeamLine.placeholders("team" to (playerTeamId?.let { gameTeams()[it] }?.displayName ?: "")), line))
            finalContent.add(SidebarData(minigamePlayer.player.uuid, lines))
        }
        return finalContent
    }

    /**
     * Maps each Player object to the millisecond time of their last accepted shot.
     */
    private val shooters = mutableMapOf<Player, Long>()
    private val invincible = mutableSetOf<UUID>()
    /**
     * Built last, after all config fields above have been read.
     */
    private val roundManager = PaintballRoundManager(this)

    fun isInvincible(playerId: UUID) = playerId in invincible

    /**
     * Has a side effect: a false result records now as the shot time, so asking counts as firing.
     * With cooldown 5 and a shot at t=1000, a check at 1200 returns true, and one at 1251 returns
     * false and stores 1251. Exactly 250 ms later is still blocked. A player with no entry
     * compares against 0 and passes.
     */
    fun isPlayerInShootDelay(player: Player): Boolean {
        val currentTime = System.currentTimeMillis()
        val lastShotTime = shooters[player] ?: 0L
        if ((currentTime - lastShotTime) > (cooldown * 50L)) {
            shooters[player] = currentTime
            return false
        }
        return true
    }

    override fun canGameLoad(): Boolean {
        return team1Spawn.world == team2Spawn.world
    }

    /**
     * createTeams runs asynchronously, so teams may not exist yet when this returns.
     */
    override fun onMinigameLoad() {
        listeners.add(PaintballEvents(this))
        createTeams()
    }

    /**
     * The weapon is built once and cloned per player so no two players share one ItemStack.
     * Players with no Bukkit player or no team are skipped entirely.
     */
    override fun onMinigameStart() {
        val weaponItem = ItemStack(weapon).also {
            it.itemMeta?.let { meta ->
                meta.displayName(parseColors(weaponName))
                // The meta is written back because Bukkit's itemMeta getter returns a copy.
                it.itemMeta = meta
            }
        }
        for (minigamePlayer in players.toList()) {
            val player = minigamePlayer.player.toBukkit() ?: continue
            val team = getPlayerTeam(minigamePlayer.player.uuid) ?: continue
            // Falls back to the first entrance when the team is not a PaintballTeam or has no
            // spawn.
            player.teleport((team as? PaintballTeam)?.spawnLocation ?: team1Spawn.toBukkitLocation())
            player.inventory.clear()
            player.inventory.setItem(0, weaponItem.clone())
            giveTeamArmor(player)
        }
    }

    /**
     * Only shooter times and invincibility are reset; team scores are left untouched.
     */
    override fun onMinigameFinish() {
        shooters.clear()
        invincible.clear()
    }

    override fun onMinigameUnload() : CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    override fun onRightClick(minigamePlayer: MinigamePlayer, event: PlayerInteractEvent) {
        onInteraction(event)
    }

    /**
     * Right clicks always shoot; left clicks shoot only when left-click-shoot is enabled.
     */
    override fun onLeftClick(minigamePlayer: MinigamePlayer, event: PlayerInteractEvent) {
        if (allowLeftClick)
            onInteraction(event)
    }

    override fun onRightClickEntity(minigamePlayer: MinigamePlayer, event: PlayerInteractAtEntityEvent) {
    }

    override fun onPlayerJoin(minigamePlayer: MinigamePlayer) {
        if (enableTeamSelection) {
            giveTeamSelectionItems(minigamePlayer)
        }
    }

    /**
     * The outcome is decided by handleFinishTimer; false is returned in every case.
     */
    override fun onTimerReachZero(): Boolean {
        Services.loggerService.testing("Paintball - finishGame timer elapsed")
        handleFinishTimer()
        return false
    }

    override fun onEliminatePlayer(minigamePlayer: MinigamePlayer) {
    }

    /**
     * Unknown ids and teams that are not PaintballTeam are ignored.
     */
    fun incrementTeamScore(teamId: String) {
        val team = teamMap[teamId] as? PaintballTeam ?: return
        team.score += 1
    }

    private fun createTeams() {
        Managers.schedulerManager.runAsync {
            // The ids "red" and "blue" are what giveTeamArmor matches to pick armor colors; only
            // the display names come from config.
            val red = PaintballTeam(
                players = mutableSetOf(),
                id = "red",
                displayName = team1Name,
                canTalk = true,
                spawnLocation = team1Spawn.toBukkitLocation()
            )
            val blue = PaintballTeam(
                players = mutableSetOf(),
                id = "blue",
                displayName = team2Name,
                canTalk = true,
                spawnLocation = team2Spawn.toBukkitLocation()
            )

            instantiateTeam(red, ItemBuilder(Material.RED_WOOL).name(team1Name).build())
            instantiateTeam(blue, ItemBuilder(Material.BLUE_WOOL).name(team2Name).build())
        }
    }

    /**
     * Searches every team's players and returns the first team containing the UUID.
     */
    fun getTeamByPlayerId(playerId: UUID): PaintballTeam? {
        return teamMap.values.filterIsInstance<PaintballTeam>().firstOrNull { team ->
            team.players.any { it.player.uuid == playerId }
        }
    }

    fun clearInvincible(uuid: UUID) {
        invincible.remove(uuid)
    }

    /**
     * A player with no team is left where they are. A fresh weapon is built on each call, so no
     * clone is needed. Invincibility is granted before the armor is replaced.
     */
    fun respawnPlayer(player: Player) {
        val team = getTeamByPlayerId(player.uniqueId) ?: return

        val spawn = team.spawnLocation ?: team1Spawn.toBukkitLocation()
        player.teleport(spawn)

        val weaponItem = ItemStack(weapon).also { item ->
            item.itemMeta?.let { meta ->
                meta.displayName(parseColors(weaponName))
                item.itemMeta = meta
            }
        }
        player.inventory.clear()
        player.inventory.setItem(0, weaponItem)

        setInvincible(player)
        giveTeamArmor(player)
    }

    private fun setInvincible(player: Player) {
        setInvincible(player.uniqueId)
    }

    /**
     * Marks the player and lets the round manager run the timer; the mark is removed only through
     * clearInvincible.
     */
    fun setInvincible(uuid: UUID) {
        invincible.add(uuid)
        roundManager.startInvincible(uuid)
    }

    /**
     * Teams that are not PaintballTeam count as 0. For red 3 and blue 1, red wins; for red 2 and
     * blue 2, a tie break starts; if every score is 0, there are no winners. A sole top team with
     * no players also ends with no winners.
     */
    fun handleFinishTimer() {
        val teamScores = teamMap.mapValues { (it.value as? PaintballTeam)?.score ?: 0 }
        val maxScore = teamScores.values.maxOrNull() ?: 0
        if (maxScore == 0) {
            finishGame(FinishMinigameIntent.NoWinners, gameId)
            return
        }
        val topTeams = teamScores.filterValues { it == maxScore }
        if (topTeams.size == 1) {
            val winningTeam = teamMap[topTeams.keys.first()]
            val winnerPlayer = (winningTeam as? PaintballTeam)?.players?.firstOrNull()?.player
            if (winnerPlayer == null) {
                finishGame(FinishMinigameIntent.NoWinners, gameId)
                return
            }
            finishGame(FinishMinigameIntent.TeamWinner(winningTeam), gameId)
        } else {
            handleTieBreak()
        }
    }

    /**
     * Scores are recomputed, and players on teams below the top score are eliminated. Players with
     * no team are kept. When every team is tied, nobody is eliminated. The timer is then reset and
     * the round manager is told to start the tie break, both with 30.
     */
    fun handleTieBreak() {
        val teamScores = teamMap.mapValues { (it.value as? PaintballTeam)?.score ?: 0}
        val maxScore = teamScores.values.maxOrNull() ?: 0
        val topTeams = teamScores.filterValues { it == maxScore }.keys
        for (minigamePlayer in players.toList()) {
            val team = getTeamByPlayerId(minigamePlayer.player.uuid)
            if (team != null && team.id !in topTeams) {
                eliminatePlayer(minigamePlayer.player.uuid, EliminationType.REGULAR, gameId)
            }
        }
        Services.messagingService.broadcastToMinigame(tieBreakMsg, gameId)
        updateTimer(30)
        roundManager.startTieBreak(30)
    }

    /**
     * Any team id other than red or blue gets white armor. updateInventory pushes the new armor to
     * the client.
     */
    fun giveTeamArmor(player: Player) {
        val team = getTeamByPlayerId(player.uniqueId) ?: return
        val color = when (team.id) {
            "red" -> Color.RED
            "blue" -> Color.BLUE
            else -> Color.WHITE
        }

        player.inventory.helmet = coloredArmor(Material.LEATHER_HELMET, color)
        player.inventory.chestplate = coloredArmor(Material.LEATHER_CHESTPLATE, color)
        player.inventory.leggings = coloredArmor(Material.LEATHER_LEGGINGS, color)
        player.inventory.boots = coloredArmor(Material.LEATHER_BOOTS, color)

        player.updateInventory()
    }

    /**
     * Materials whose meta is not LeatherArmorMeta come back plain and undyed; leather pieces are
     * also made unbreakable.
     */
    private fun coloredArmor(mat: Material, color: Color): ItemStack {
        val item = ItemStack(mat)
        val meta = item.itemMeta as? LeatherArmorMeta ?: return item
        meta.setColor(color)
        meta.isUnbreakable = true
        item.itemMeta = meta
        return item
    }

    /**
     * The item is matched by material only, not by name, and the player must belong to this game.
     * The cooldown is checked last, so clicks with other items never use it up. The set velocity
     * replaces the default launch speed.
     */
    fun onInteraction(event: PlayerInteractEvent) {
        val player = event.player
        if (player.inventory.itemInMainHand.type == weapon && players.any { it.player.uuid == player.uniqueId }) {
            if (!isPlayerInShootDelay(player)) {
                val projectile = player.launchProjectile(Snowball::class.java)
                projectile.velocity = player.location.direction.normalize().multiply(projectileVelocity)
                if (useShootSound)
                    Managers.audioAdapter.sendAudioEffect(player.uniqueId, shootSound)
            }
        }
    }
}
