package me.elmemex.surfEventsRemake.lite.games.blockparty

/** Task key of the anti-tie position check. */
object BlockPartyPositionTask

class BlockPartyRoundManager(private val game: BlockPartyMinigame) {
    fun start() {
        TODO("issue 9")
    }
}
