// Stand-in for the Paper API: in-memory configuration sections with dotted paths; see README.
package org.bukkit.configuration

open class ConfigurationSection {
    internal val map = LinkedHashMap<String, Any?>()

    private fun walk(path: String, create: Boolean): Pair<ConfigurationSection, String>? {
        val parts = path.split('.')
        var s = this
        for (p in parts.dropLast(1)) {
            val next = s.map[p] as? ConfigurationSection
            s = next ?: if (create) ConfigurationSection().also { s.map[p] = it } else return null
        }
        return s to parts.last()
    }

    fun get(path: String): Any? = walk(path, false)?.let { (s, k) -> s.map[k] }

    fun set(path: String, value: Any?) {
        val (s, k) = walk(path, true)!!
        when (value) {
            null -> s.map.remove(k)
            is Map<*, *> -> s.createSection(k).fill(value)
            else -> s.map[k] = value
        }
    }

    fun createSection(path: String): ConfigurationSection {
        val (s, k) = walk(path, true)!!
        return ConfigurationSection().also { s.map[k] = it }
    }

    internal fun fill(values: Map<*, *>) = values.forEach { (k, v) -> set(k.toString(), v) }

    private fun text(v: Any?) = if (v is String || v is Number || v is Boolean) v.toString() else null
    /**
     * Lists and sections give null here, unlike Bukkit, whose getString returns the toString of
     * any value that is set.
     */
    fun getString(path: String): String? = text(get(path))
    /**
     * A numeric string such as " 12 " gives 12 here, and getDouble parses strings the same way,
     * unlike Bukkit, where both return the default for anything that is not a Number.
     */
    fun getInt(path: String, def: Int = 0) = get(path).let { (it as? Number)?.toInt() ?: (it as? String)?.trim()?.toIntOrNull() ?: def }
    fun getDouble(path: String, def: Double = 0.0) = get(path).let { (it as? Number)?.toDouble() ?: (it as? String)?.trim()?.toDoubleOrNull() ?: def }
    fun getBoolean(path: String, def: Boolean = false) = get(path) as? Boolean ?: def
    fun isBoolean(path: String) = get(path) is Boolean
    fun getStringList(path: String): List<String> = (get(path) as? List<*>)?.mapNotNull { text(it) } ?: emptyList()
    fun getConfigurationSection(path: String) = get(path) as? ConfigurationSection

    fun getKeys(deep: Boolean): Set<String> {
        val out = LinkedHashSet<String>()
        for ((k, v) in map) {
            out += k
            if (deep && v is ConfigurationSection) v.getKeys(true).forEach { out += "$k.$it" }
        }
        return out
    }

    internal fun toPlain(): Map<String, Any?> = map.mapValuesTo(LinkedHashMap()) { (_, v) -> if (v is ConfigurationSection) v.toPlain() else v }
}
