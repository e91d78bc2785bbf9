package com.bratero.otkal

import java.io.File
import java.net.Socket

/** Starts the backend replacement (stubs/server) on this machine once, for the port the build sets. */
object Backend {
    val url: String = System.getProperty("otkal.backend") ?: "http://127.0.0.1:18080"
    private val port = url.substringAfterLast(':').trimEnd('/').toInt()
    private val root = File(System.getProperty("otkal.root") ?: ".")

    private fun up() = try { Socket("127.0.0.1", port).close(); true } catch (e: Exception) { false }

    fun start() {
        if (up()) return
        val log = File(root, "target/stub-server.log")
        val process = ProcessBuilder("bash", File(root, "stubs/server/start.sh").path, port.toString())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.descendants().forEach { it.destroy() }; process.destroy() })
        repeat(600) { if (up()) return; Thread.sleep(100) }
        error("backend replacement did not start, see $log")
    }

    /** The last SMS code the backend replacement wrote for this phone. */
    fun lastCode(phone: String): String =
        File(root, "target/stub-server/sms.log").readLines().last { it.contains(phone) }.substringAfterLast(' ')
}
