package me.elmemex.surfEventsRemake.application.tasks

/** Task key of the finishing phase's fireworks. */
object FireworksTask
