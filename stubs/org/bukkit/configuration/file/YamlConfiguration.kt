// Stand-in for the Paper API: YAML file configurations on SnakeYAML; see README.
package org.bukkit.configuration.file

import org.bukkit.configuration.ConfigurationSection
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import java.io.File

open class FileConfiguration : ConfigurationSection() {
    fun save(file: File) {
        val options = DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK; indent = 2; width = 4096 }
        file.absoluteFile.parentFile?.mkdirs()
        // Comments in the file are not kept on save, unlike Paper's YamlConfiguration, which
        // parses comments and writes them back by default.
        file.writeText(if (map.isEmpty()) "" else Yaml(options).dump(toPlain()))
    }
}

class YamlConfiguration : FileConfiguration() {
    companion object {
        fun loadConfiguration(file: File) = YamlConfiguration().also { c ->
            if (file.isFile) try {
                (Yaml().load<Any?>(file.readText()) as? Map<*, *>)?.let { c.fill(it) }
            } catch (e: Exception) {
                System.err.println("[server] cannot load configuration: $e")
            }
        }
    }
}
