// Stand-in for the Paper API: scoreboard number formats; see README.
package io.papermc.paper.scoreboard.numbers

class NumberFormat private constructor(private val kind: String) {
    override fun toString() = kind

    companion object {
        private val BLANK = NumberFormat("blank")
        fun blank() = BLANK
    }
}
