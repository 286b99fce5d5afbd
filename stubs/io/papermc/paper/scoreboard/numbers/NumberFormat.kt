// Stand-in for the Paper API: scoreboard number formats; see README.
package io.papermc.paper.scoreboard.numbers

/**
 * Only blank() exists here, unlike Paper, which also has other formats.
 */
class NumberFormat private constructor() {
    companion object {
        private val BLANK = NumberFormat()
        fun blank() = BLANK
    }
}
