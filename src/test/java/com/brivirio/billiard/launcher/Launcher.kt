package com.brivirio.billiard.launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.tencent.qcloud.tim.push.TIMPushManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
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
    private val phone = Phone(compose)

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
        phone.settle(1500)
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
                    "tap" -> phone.find(arg).performClick()
                    "type" -> arg.split(" = ", limit = 2).let { phone.find(it[0].trim()).performTextReplacement(it.getOrElse(1) { "" }) }
                    "back" -> phone.onTop { (it as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: it.finish() }
                    "scroll" -> phone.scrollTo(arg)
                    "wait" -> phone.settle(arg.toLongOrNull() ?: 1000)
                    "link" -> phone.onTop { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it,
                        Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setPackage(pkg)) }
                    "push" -> TIMPushManager.clickNotification(arg)
                    "screen" -> {}
                    "png" -> png(File(arg.ifEmpty { "screen.png" }))
                    "quit" -> return
                    else -> println("unknown command; help lists them")
                }
                phone.settle(300)
                if (cmd != "help" && cmd != "png") print(phone.screen())
            }.onFailure { println("! ${it.message?.lineSequence()?.firstOrNull() ?: it}") }
        }
    }

    private fun png(file: File) = phone.onTop { activity ->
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
