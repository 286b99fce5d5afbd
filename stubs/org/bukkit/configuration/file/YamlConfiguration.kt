// Stand-in for the Paper API: YAML file configurations on SnakeYAML; see README.
package org.bukkit.configuration.file

import org.bukkit.configuration.ConfigurationSection
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.io.Reader

open class FileConfiguration : ConfigurationSection() {
    fun loadFromString(s: String) {
        map.clear()
        (Yaml().load<Any?>(s) as? Map<*, *>)?.let { fill(it) }
    }

    fun saveToString(): String {
        if (map.isEmpty()) return ""
        val options = DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK; indent = 2; width = 4096 }
        return Yaml(options).dump(toPlain())
    }

    fun save(file: File) {
        file.absoluteFile.parentFile?.mkdirs()
        file.writeText(saveToString())
    }
}

class YamlConfiguration : FileConfiguration() {
    companion object {
        fun loadConfiguration(file: File): YamlConfiguration =
            if (file.isFile) loadConfiguration(file.reader()) else YamlConfiguration()

        fun loadConfiguration(reader: Reader) = YamlConfiguration().also { c ->
            try {
                c.loadFromString(reader.use { it.readText() })
            } catch (e: Exception) {
                System.err.println("[server] cannot load configuration: $e")
            }
        }
    }
}
