package me.elmemex.surfEventsRemake.abstractions

/** Task key of a game's timer; the finishing phase replaces the timer under it. */
object COUNTDOWN
