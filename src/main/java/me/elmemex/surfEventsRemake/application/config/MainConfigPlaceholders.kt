/*
 * Holds global, mutable display strings with entries for weekdays, phases and yes/no answers, each
 * starting empty until assigned.
 */
package me.elmemex.surfEventsRemake.application.config

/**
 * As an object, every field is process-wide shared state, so one assignment is seen by all
 * readers.
 */
object MainConfigPlaceholders {
    var NO_GAME: String = ""

    var MONDAY: String = ""

    var TUESDAY: String = ""

    var WEDNESDAY: String = ""

    var THURSDAY: String = ""

    var FRIDAY: String = ""

    var SATURDAY: String = ""

    var SUNDAY: String = ""

    var RANDOM_NAME: String = ""

    var RANDOM_EVENT_ICON: String = ""

    var SERVER_STARTER: String = ""

    var LOADING: String = ""

    var WARMUP: String = ""

    var STARTING: String = ""

    var COUNTDOWN: String = ""

    var RUNNING: String = ""

    var FINISHING: String = ""

    var CANCELLING: String = ""

    var YES: String = ""

    var NO: String = ""
}
