// The start program (tools/start.sh): the backend stand-in plus the app under Robolectric, driven by commands typed on stdin.
package host

import android.os.Environment
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess

@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi", shadows = [PhoneServices::class, PhoneStarts::class, PhoneMicrophone::class])
class Host {
    /**
     * Captured when the object is made, so all output goes to the process's stdout.
     */
    private val out: PrintStream = System.out

    @Test
    fun run() {
        // The log path comes from the host.log property, default target/host.log. Robolectric's
        // log goes to this file so it does not mix with the screen dumps. Autoflush keeps the file
        // current.
        val log = File(System.getProperty("host.log", "target/host.log")).absoluteFile
        log.parentFile.mkdirs()
        ShadowLog.stream = PrintStream(FileOutputStream(log), true)
        // An uncaught exception on any thread without its own handler is printed in the same
        // compact form as a command's fault.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> fault(e, "on thread ${t.name}") }
        // The device plays any sound or video file it is given (Robolectric's MediaPlayer needs to be told their length).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val phone = Phone(out)
        // Gives the launched activity 500 ms of real time to run its posted work before the first
        // screen dump.
        guard { phone.start(); phone.run(500) }
        out.print(phone.screen())
        out.println(HELP)
        val queue = LinkedBlockingQueue<String>()
        // Reads stdin on a daemon thread into a queue, so the loop keeps ticking the app while
        // nothing is typed. End of input queues quit, so the loop always ends.
        thread(isDaemon = true, name = "stdin") { System.`in`.bufferedReader().forEachLine { queue.put(it) }; queue.put("quit") }
        // Without a console the input is piped, so each command is echoed before its output.
        val echo = System.console() == null
        var last = Phone.realMs()
        while (!phone.exited) {
            // The 20 ms poll timeout bounds how far the app's clock falls behind the real clock
            // between commands.
            val line = queue.poll(20, TimeUnit.MILLISECONDS)?.trim()
            val now = Phone.realMs()
            // Advances the looper by the real time since the last tick, so the app's timers fire
            // in step with the wall clock.
            guard { phone.tick(now - last) }
            last = now
            if (line.isNullOrEmpty()) continue
            if (echo) out.println("$ $line")
            // Splits into at most three parts, so the third keeps its inner spaces: "type msg hi
            // there" gives type, msg, "hi there". arg is everything after the first space.
            val w = line.split(Regex("\\s+"), 3)
            val arg = line.substringAfter(' ', "").trim()
            when (w[0]) {
                "quit", "exit" -> break
                "help" -> { out.println(HELP); continue }
                "screen" -> { out.print(phone.screen()); continue }
                "tap" -> guard { phone.tap(arg) }
                "type" -> guard { if (w.size < 2) out.println("type <id> <text>") else phone.type(w[1], w.getOrElse(2) { "" }) }
                "item" -> guard {
                    val p = arg.split(Regex("\\s+"))
                    val n = p.getOrNull(1)?.toIntOrNull()
                    // n is the second word. A missing or non-numeric index prints the usage line
                    // instead of calling item.
                    if (n == null) out.println("item <list-id> <n> [child-id]") else phone.item(p[0], n, p.getOrNull(2))
                }
                "back" -> guard { phone.back() }
                "pull" -> guard { phone.pull(arg) }
                "link" -> guard { phone.link(arg) }
                "say" -> guard {
                    val id = w.getOrNull(1)?.toIntOrNull()
                    // AnchorPhone builds its client from the app's messaging app id, which only
                    // exists after init has been answered. So say is refused until then.
                    if (id == null || w.size < 3) out.println("say <anchor-id> <text>")
                    else if (AppPreferences.getInstance().agoraId.isBlank()) out.println("> the app has no messaging app id yet (init not answered)")
                    else phone.anchor(id).let { a ->
                        out.println("> ${a.nickname} sent it: " + if (a.say(w[2])) "the user's messaging took it" else "kept until the user's messaging signs in")
                    }
                }
                "wait" -> guard { phone.run(((arg.toDoubleOrNull() ?: 1.0) * 1000).toLong()) }
                "shot" -> { guard { phone.shot(File(arg.ifEmpty { "shot.png" })) }; continue }
                "picture" -> guard { picture(File(arg)) }
                else -> { out.println("unknown command; $HELP"); continue }
            }
            // After each command the app gets 300 ms of real time before the screen is printed.
            // last is then reset so that time is not ticked again. Commands that end in continue
            // skip this step and the dump.
            guard { phone.run(300) }
            last = Phone.realMs()
            if (!phone.exited) out.print(phone.screen())
        }
        out.println("bye")
    }

    /** Copies a picture to the device's public Pictures folder, where the album looks. */
    private fun picture(file: File) {
        // A missing file prints a message and returns. copyTo with overwrite true replaces any
        // picture of the same name.
        if (!file.isFile) return out.println("no such file: $file")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val to = File(dir, file.name)
        file.copyTo(to, true)
        out.println("> picture on the device: $to")
    }

    private fun guard(block: () -> Unit) {
        // Any throwable from a command or a tick is printed, and the loop goes on, so one fault
        // does not end the session.
        try { block() } catch (t: Throwable) { fault(t, "") }
    }

    /** Prints a fault compactly: the exception, and per cause the frames outside the runtime's plumbing. */
    private fun fault(t: Throwable, where: String) {
        out.println("FAULT $where: $t")
        var c: Throwable? = t
        var depth = 0
        // Prints at most six exceptions of the cause chain, each with at most 14 frames left after
        // the runtime's frames are dropped.
        while (c != null && depth++ < 6) {
            if (c !== t) out.println("  caused by: $c")
            c.stackTrace.filterNot { f -> SKIP.any { f.className.startsWith(it) } }.take(14).forEach { out.println("    at $it") }
            c = c.cause
        }
    }

    companion object {
        const val FIRST_API_URL = "app.first_api_url"
        const val HELP = "commands: screen | tap <id|text> | type <id> <text> | item <list-id> <n> [child-id] | back | " +
            "pull <id> | link <text> | say <anchor-id> <text> | wait <seconds> | shot <file.png> | picture <file> | quit"
        /**
         * Frames whose class starts with one of these prefixes are hidden. host.Host is among
         * them, so the command loop itself does not fill every trace.
         */
        private val SKIP = listOf("org.robolectric.", "org.junit.", "jdk.internal.", "java.lang.reflect.", "sun.", "java.util.concurrent.",
            "kotlin.concurrent.", "host.Host")

        /** Runs [Host]; its runner starts the backend outside Robolectric's sandbox and points the app's first call at it. */
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the single test, run(), so AppRunner's init starts the backend before the app
            // does. The exit code is 0 only when that test finished without failure.
            val result = JUnitCore().run(Host::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
