// Stand-in for the Paper API: in-memory configuration sections with dotted paths; see README.
package org.bukkit.configuration

open class ConfigurationSection(val name: String = "", private val parent: ConfigurationSection? = null) {
    internal val map = LinkedHashMap<String, Any?>()
    val currentPath: String
        get() = if (parent == null) "" else if (parent.currentPath.isEmpty()) name else "${parent.currentPath}.$name"

    private fun walk(path: String, create: Boolean): Pair<ConfigurationSection, String>? {
        val parts = path.split('.')
        var s = this
        for (p in parts.dropLast(1)) {
            val next = s.map[p] as? ConfigurationSection
            s = next ?: if (create) ConfigurationSection(p, s).also { s.map[p] = it } else return null
        }
        return s to parts.last()
    }

    fun get(path: String): Any? = if (path.isEmpty()) this else walk(path, false)?.let { (s, k) -> s.map[k] }
    fun contains(path: String) = get(path) != null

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
        return ConfigurationSection(k, s).also { s.map[k] = it }
    }

    internal fun fill(values: Map<*, *>) = values.forEach { (k, v) -> set(k.toString(), v) }

    private fun text(v: Any?) = if (v is String || v is Number || v is Boolean || v is Char) v.toString() else null
    fun getString(path: String): String? = text(get(path))
    fun getString(path: String, def: String?): String? = text(get(path)) ?: def
    fun getInt(path: String) = getInt(path, 0)
    fun getInt(path: String, def: Int) = get(path).let { (it as? Number)?.toInt() ?: (it as? String)?.trim()?.toIntOrNull() ?: def }
    fun getDouble(path: String) = getDouble(path, 0.0)
    fun getDouble(path: String, def: Double) = get(path).let { (it as? Number)?.toDouble() ?: (it as? String)?.trim()?.toDoubleOrNull() ?: def }
    fun getBoolean(path: String) = getBoolean(path, false)
    fun getBoolean(path: String, def: Boolean) = get(path) as? Boolean ?: def
    fun isBoolean(path: String) = get(path) is Boolean
    fun getList(path: String): List<*>? = get(path) as? List<*>
    fun getStringList(path: String): List<String> = getList(path)?.mapNotNull { text(it) } ?: emptyList()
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
    override fun toString() = "ConfigurationSection($currentPath)${toPlain()}"
}
