import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Files
import org.bukkit.configuration.file.YamlConfiguration
import standin.StandInServer

/** A stand-in server in a new folder; [setup] gets the plugin's data folder before the plugin enables. */
fun testServer(setup: (File) -> Unit = {}): StandInServer {
    val root = Files.createTempDirectory("surfevents").toFile()
    // Runs before enable, so files written here are the ones the plugin reads when it starts.
    setup(File(root, "plugins/SurfEventsRemake"))
    // Output is discarded, and each new server replaces Bukkit.server.
    return StandInServer(root, PrintStream(OutputStream.nullOutputStream())).also { it.enable() }
}

/** Sets keys of a data file, starting from the shipped file of that path when there is none yet. */
fun File.edit(path: String, vararg values: Pair<String, Any?>) {
    val file = File(this, path)
    if (!file.exists()) {
        file.parentFile.mkdirs()
        // Throws a null-pointer exception when no shipped resource has this path.
        file.writeBytes(StandInServer::class.java.getResource("/$path")!!.readBytes())
    }
    val yaml = YamlConfiguration.loadConfiguration(file)
    // A null value removes the key.
    values.forEach { (key, value) -> yaml.set(key, value) }
    yaml.save(file)
}

/** Players who joined with the play permission. */
fun StandInServer.players(vararg names: String) = names.map { name ->
    join(name).also { it.permissions.add("surfevents.event.play") }
}
