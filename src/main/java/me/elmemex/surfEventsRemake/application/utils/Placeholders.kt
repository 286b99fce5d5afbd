package me.elmemex.surfEventsRemake.application.utils

/** Replaces each `{key}` in the text with its value. */
fun placeholders(text: String, vararg values: Pair<String, String>): String =
    values.fold(text) { result, (key, value) -> result.replace("{$key}", value) }

/**
 * Both placeholders functions compile to the same JVM signature, so this one needs its own JVM
 * name.
 */
@JvmName("placeholdersOf")
fun String.placeholders(vararg values: Pair<String, String>) = placeholders(this, *values)
