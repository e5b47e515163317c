/*
 * Runs the app under Robolectric as an interactive session. main starts a StubServer, publishes
 * its base URL as a system property and runs this class through JUnitCore. run() launches
 * MainActivity, then reads commands from standard input one line at a time and carries each out
 * through Phone or directly. After each command it lets time pass, brings the page stack in line
 * with what the app started or finished through follow(), and prints the screen's texts. pages is
 * that stack, with the top page last; a page is closed when it is taken off.
 */
package com.brivirio.billiard.launcher

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.tencent.qcloud.tim.push.TIMPushManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/**
 * The app's start command: stubs/server and the app under Robolectric, played by typed commands on standard input.
 * It stands for the phone's screen and fingers only; the app's own classes do the rest. `help` lists the commands.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h780dp")
class Launcher {
    @get:Rule val compose = createEmptyComposeRule()
    private val phone = Phone(compose)
    /**
     * The last entry is the page on top; follow() and the closed check in run() both rely on that
     * order.
     */
    private val pages = ArrayList<ActivityScenario<Activity>>()

    /**
     * Only printed by the help command; the command parsing below does not read it.
     */
    private val help = """
        tap <text or tag>          tap the node showing that text (or carrying that test tag)
        tap <x>,<y>                tap that point of the screen (as a png shows it)
        type <text or tag> = <s>   replace the text of that field with s
        enter <text or tag>        press the keyboard's action key (search, done) in that field
        back                       the system back gesture
        scroll <text>              scroll the list that holds that text until it shows
        pull <text>                drag down the list that holds that text
        wait <ms>                  let that much time pass
        link <uri>                 hand in a link, as a tap on it in another app would
        push <ext>                 hand in a click on a push notification with that payload
        message <id> <title> <text> <ext>  hand in a push message arriving while the app is open
        pick <file>                answer the picker the app opened (photos, files) with that file
        screen                     print the texts on screen
        png <file>                 save a PNG of the screen
        quit
    """.trimIndent()

    @Test
    fun run() {
        // The target package is used for the main intent and for link intents, so both resolve
        // inside the app.
        val pkg = InstrumentationRegistry.getInstrumentation().targetContext.packageName
        pages += ActivityScenario.launch<Activity>(Intent(Intent.ACTION_MAIN).setClassName(pkg, "com.brivirio.billiard.MainActivity"))
        // Gives start-up work 1.5 seconds before the first prompt.
        phone.settle(1500)
        println("READY (help lists the commands)")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> "); System.out.flush()
            // End of input (null) leaves the loop, just as quit does.
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            // Splits at the first space only. For "type Name = abc", cmd is "type" and arg is
            // "Name = abc", so the field "Name" gets "abc"; arg is "" when there is no space.
            val (cmd, arg) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }
            // A failing command prints only the first line of its message and the loop goes on.
            runCatching {
                // tap takes "x,y" as a point only when the whole argument matches; otherwise it
                // taps a node. pick answers the top page's pending result request with RESULT_OK
                // and the file's absolute URI.
                when (cmd) {
                    "help" -> println(help)
                    "tap" -> Regex("(\\d+),(\\d+)").matchEntire(arg)?.destructured?.let { (x, y) -> touch(x.toFloat(), y.toFloat()) }
                        ?: phone.find(arg).performClick()
                    "type" -> arg.split(" = ", limit = 2).let { phone.field(it[0].trim()).performTextReplacement(it.getOrElse(1) { "" }) }
                    "enter" -> phone.field(arg).performImeAction()
                    "back" -> phone.onTop { (it as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: it.finish() }
                    "scroll" -> phone.scrollTo(arg)
                    "pull" -> phone.pull(arg)
                    "wait" -> phone.settle(arg.toLongOrNull() ?: 1000)
                    "link" -> ApplicationProvider.getApplicationContext<Application>().startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    "push" -> TIMPushManager.clickNotification(arg)
                    "message" -> arg.split(' ', limit = 4).let { TIMPushManager.receiveMessage(it[0], it[1], it[2], it[3]) }
                    "pick" -> phone.onTop { shadowOf(it).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg).absoluteFile))) } }
                    "screen" -> {}
                    "png" -> png(File(arg.ifEmpty { "screen.png" }))
                    "quit" -> return
                    else -> println("unknown command; help lists them")
                }
                // Runs after every command except quit, which returns first.
                phone.settle(300)
                follow()
                // get gives null when the activity can't be read, so null or true both mean the
                // bottom page is gone. For example, back on the only page finishes it and ends the
                // session.
                if (pages.last().get { it.isFinishing } != false) { println("(the app closed)"); return }
                // The screen command does nothing itself, so it prints just this dump.
                if (cmd != "help" && cmd != "png") print(phone.screen())
            }.onFailure { println("! ${it.message?.lineSequence()?.firstOrNull() ?: it}") }
        }
    }

    /**
     * What the system does with the activities the app starts and finishes: the app's own go on top (one already open
     * that is singleTask, or asked with CLEAR_TOP/CLEAR_TASK, gets the intent instead), another app's are only named,
     * finished ones leave and uncover the one below.
     */
    private fun follow() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        while (true) {
            // Takes queued intents one at a time until none are left.
            val intent = shadowOf(app).nextStartedActivity ?: break
            val target = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            // An intent that resolves to nothing also lands here, because its package is null.
            if (target?.packageName != app.packageName) { println("(opens in another app: ${intent.dataString ?: intent.action})"); continue }
            // Searches from the top for a page whose activity class matches; pages that can't be
            // read give null and never match.
            val open = pages.indexOfLast { page -> page.get { it.javaClass.name } == target.name }
            // CLEAR_TOP and CLEAR_TASK are handled alike: the pages above the match close and the
            // pages below stay.
            if (open >= 0 && (target.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ||
                    intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)) {
                while (pages.size > open + 1) pages.removeAt(pages.size - 1).close()
                // track runs after onNewIntent, so the scenario follows the activity's new intent.
                pages[open].onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent); pages[open].track(it) }
                pages[open].moveToState(Lifecycle.State.RESUMED)
            } else {
                // The page that was on top is stopped (CREATED) before the new one launches over
                // it.
                pages.lastOrNull()?.moveToState(Lifecycle.State.CREATED)
                pages += ActivityScenario.launch(intent)
            }
            phone.settle(300)
        }
        // Drops finished pages from the top but never the last one left; run() detects when that
        // one has closed.
        while (pages.size > 1 && pages.last().get { it.isFinishing } != false) {
            pages.removeAt(pages.size - 1).close()
            pages.last().moveToState(Lifecycle.State.RESUMED)
        }
    }

    /** A finger down and up at that point of the top page. */
    private fun touch(x: Float, y: Float) = phone.onTop { activity ->
        val time = SystemClock.uptimeMillis()
        // Down and up share one timestamp; x and y are in the window's pixels, the same ones a png
        // shows.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { activity.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x, y, 0)) }
    }

    /** A scenario knows its activity by its intent; after onNewIntent's setIntent it must know it by the new one. */
    private fun ActivityScenario<Activity>.track(activity: Activity) =
        ActivityScenario::class.java.getDeclaredField("startActivityIntent").apply { isAccessible = true }.set(this, activity.intent)

    /**
     * Returns null when onActivity throws, for example for a scenario whose activity is already
     * destroyed.
     */
    private fun <T> ActivityScenario<Activity>.get(read: (Activity) -> T): T? {
        var value: T? = null
        runCatching { onActivity { value = read(it) } }
        return value
    }

    /**
     * Draws the content view's first child, or the content view itself when it has none.
     */
    private fun png(file: File) = phone.onTop { activity ->
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.let { if (it.childCount > 0) it.getChildAt(0) else it }
        // The size is raised to at least 1 by 1, because createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The first argument is the port; when it is missing or not a number, 0 takes any free
            // port.
            val server = StubServer(args.firstOrNull()?.toIntOrNull() ?: 0).start()
            System.setProperty("billiard.baseUrl", server.baseUrl)
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            println("server ${server.baseUrl}")
            // Runs run() as a JUnit test in this process; the trace of each failure is printed
            // afterwards.
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            // The exit code is 0 only when the run succeeded.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
