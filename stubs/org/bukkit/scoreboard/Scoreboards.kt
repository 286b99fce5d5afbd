// Stand-in for the Paper API: scoreboards; see README.
package org.bukkit.scoreboard

import io.papermc.paper.scoreboard.numbers.NumberFormat
import net.kyori.adventure.text.Component

enum class DisplaySlot { SIDEBAR }

class Criteria private constructor() {
    companion object {
        val DUMMY = Criteria()
    }
}

class ScoreboardManager {
    val mainScoreboard = Scoreboard()
    val newScoreboard get() = Scoreboard()
}

class Scoreboard {
    private val objectives = LinkedHashMap<String, Objective>()

    fun registerNewObjective(name: String, criteria: Criteria, displayName: Component): Objective {
        require(name !in objectives) { "objective $name already exists" }
        return Objective(name, criteria, displayName).also { objectives[name] = it }
    }

    fun getObjective(name: String) = objectives[name]
    fun getObjective(slot: DisplaySlot) = objectives.values.firstOrNull { it.displaySlot == slot }
    val entries: Set<String> get() = objectives.values.flatMapTo(LinkedHashSet()) { o -> o.scores.map { it.entry } }
    fun resetScores(entry: String) = objectives.values.forEach { it.map.remove(entry) }
}

class Objective internal constructor(val name: String, val criteria: Criteria, val displayName: Component) {
    internal val map = LinkedHashMap<String, Score>()
    private var format: NumberFormat? = null
    /**
     * Setting a slot leaves any other objective in it, and getObjective(slot) then gives the first
     * one registered, unlike Bukkit, where a slot holds one objective at a time.
     */
    var displaySlot: DisplaySlot? = null

    fun numberFormat(format: NumberFormat?) { this.format = format }
    fun numberFormat() = format
    fun getScore(entry: String) = map.getOrPut(entry) { Score(entry) }
    val scores: List<Score> get() = map.values.filter { it.isScoreSet }
}

class Score(val entry: String) {
    var isScoreSet = false
        private set
    var score = 0
        set(v) { field = v; isScoreSet = true }
}
