package com.brivirio.billiard.launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.tencent.qcloud.tim.push.TIMPushManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File

/**
 * The app's start command: stubs/server and the app under Robolectric, played by typed commands on standard input.
 * It stands for the phone's screen and fingers only; the app's own classes do the rest. `help` lists the commands.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule val compose = createEmptyComposeRule()

    private val help = """
        tap <text or tag>          tap the node showing that text (or carrying that test tag)
        type <text or tag> = <s>   replace the text of that field with s
        back                       the system back gesture
        scroll <text>              scroll the list that holds that text until it shows
        wait <ms>                  let that much time pass
        link <uri>                 hand in a link, as a tap on it in another app would
        push <ext>                 hand in a click on a push notification with that payload
        screen                     print the texts on screen
        png <file>                 save a PNG of the screen
        quit
    """.trimIndent()

    @Test
    fun run() {
        val pkg = InstrumentationRegistry.getInstrumentation().targetContext.packageName
        ActivityScenario.launch<Activity>(Intent(Intent.ACTION_MAIN).setClassName(pkg, "$pkg.MainActivity"))
        settle(1500)
        println("READY (help lists the commands)")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> "); System.out.flush()
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val (cmd, arg) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }
            runCatching {
                when (cmd) {
                    "help" -> println(help)
                    "tap" -> find(arg).performClick()
                    "type" -> arg.split(" = ", limit = 2).let { find(it[0].trim()).performTextReplacement(it.getOrElse(1) { "" }) }
                    "back" -> onTop { (it as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: it.finish() }
                    "scroll" -> compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.firstNotNullOf { i ->
                        runCatching { compose.onAllNodes(hasScrollAction())[i].performScrollToNode(hasText(arg, substring = true)) }.getOrNull()
                    }
                    "wait" -> settle(arg.toLongOrNull() ?: 1000)
                    "link" -> onTop { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it,
                        Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setPackage(pkg)) }
                    "push" -> TIMPushManager.clickNotification(arg)
                    "screen" -> {}
                    "png" -> png(File(arg.ifEmpty { "screen.png" }))
                    "quit" -> return
                    else -> println("unknown command; help lists them")
                }
                settle(300)
                if (cmd != "help" && cmd != "png") printScreen()
            }.onFailure { println("! ${it.message?.lineSequence()?.firstOrNull() ?: it}") }
        }
    }

    private fun find(key: String) = compose.onAllNodes(hasText(key) or hasTestTag(key), useUnmergedTree = true)
        .fetchSemanticsNodes().let { if (it.isEmpty()) compose.onAllNodes(hasText(key, substring = true), true) else compose.onAllNodes(hasText(key) or hasTestTag(key), true) }
        .onFirst()

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = this[0]

    private infix fun SemanticsMatcher.or(other: SemanticsMatcher) = SemanticsMatcher("$description or ${other.description}") {
        matches(it) || other.matches(it)
    }

    private fun topActivity(): Activity? {
        var top: Activity? = null
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            top = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).lastOrNull()
        }
        return top
    }

    private fun onTop(block: (Activity) -> Unit) {
        val activity = topActivity() ?: error("no activity on screen")
        InstrumentationRegistry.getInstrumentation().runOnMainSync { block(activity) }
    }

    private fun settle(ms: Long) {
        var left = ms
        while (left > 0) {
            ShadowLooper.idleMainLooper(minOf(left, 100), java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(minOf(left, 100) / 4)
            left -= 100
        }
        runCatching { compose.waitForIdle() }
    }

    private fun printScreen() {
        println("[${topActivity()?.javaClass?.simpleName}]")
        runCatching { compose.onAllNodes(isRoot(), true).fetchSemanticsNodes() }.getOrDefault(emptyList()).forEach { root ->
            fun walk(node: SemanticsNode, depth: Int) {
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" })
                val tag = node.config.getOrNull(SemanticsProperties.TestTag)
                if (texts.isNotEmpty() || tag != null) println("  ".repeat(depth.coerceAtMost(8)) + texts.joinToString(" ") + (tag?.let { " #$it" } ?: ""))
                node.children.forEach { walk(it, depth + 1) }
            }
            walk(root, 0)
        }
    }

    private fun png(file: File) = onTop { activity ->
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.let { if (it.childCount > 0) it.getChildAt(0) else it }
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toIntOrNull() ?: 0).start()
            System.setProperty("billiard.baseUrl", server.baseUrl)
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            println("server ${server.baseUrl}")
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
