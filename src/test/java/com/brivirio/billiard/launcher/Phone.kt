package com.brivirio.billiard.launcher

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.robolectric.shadows.ShadowLooper

/** The phone's screen over the running app (nodes by text, test tag or description; time passing; the top activity): for the start command and the app's tests. */
class Phone(private val compose: ComposeTestRule) {
    private fun nodes(key: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(key, substring) or hasTestTag(key) or hasContentDescription(key, substring), useUnmergedTree = true)

    fun shows(key: String) = runCatching { nodes(key).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    fun find(key: String) = (if (shows(key)) nodes(key) else nodes(key, substring = true))[0]

    /** The text field showing [key] (its text or placeholder) or carrying it as test tag. */
    fun field(key: String) = compose.onAllNodes(hasSetTextAction() and (hasText(key, substring = true) or hasTestTag(key)))[0]

    /** Lets time pass until [key] shows (or [ms] are over); false when it never did. */
    fun await(key: String, ms: Long = 20_000): Boolean {
        var left = ms
        while (!shows(key) && left > 0) { settle(100); left -= 100 }
        return shows(key)
    }

    /** Scrolls the list that holds [key] until it shows. */
    fun scrollTo(key: String) = compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.firstNotNullOf { i ->
        runCatching { compose.onAllNodes(hasScrollAction())[i].performScrollToNode(hasText(key, substring = true) or hasTestTag(key)) }.getOrNull()
    }

    /** A finger's drag down on the innermost list that holds [key] (at its top, that reveals what hides above it). */
    fun pull(key: String) = compose.onAllNodes(hasScrollAction() and hasAnyDescendant(hasText(key, substring = true) or hasTestTag(key)))
        .let { it[it.fetchSemanticsNodes().size - 1] }.performTouchInput { swipeDown() }

    fun topActivity(): Activity? {
        var top: Activity? = null
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            top = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).lastOrNull()
        }
        return top
    }

    fun onTop(block: (Activity) -> Unit) {
        val activity = topActivity() ?: error("no activity on screen")
        InstrumentationRegistry.getInstrumentation().runOnMainSync { block(activity) }
    }

    fun settle(ms: Long) {
        var left = ms
        while (left > 0) {
            ShadowLooper.idleMainLooper(minOf(left, 100), java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(minOf(left, 100) / 4)
            left -= 100
        }
        runCatching { compose.waitForIdle() }
    }

    fun screen(): String = buildString {
        appendLine("[${topActivity()?.javaClass?.simpleName}]")
        runCatching { compose.onAllNodes(isRoot(), true).fetchSemanticsNodes() }.getOrDefault(emptyList()).forEach { root ->
            fun walk(node: SemanticsNode, depth: Int) {
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" })
                val tag = node.config.getOrNull(SemanticsProperties.TestTag)
                if (texts.isNotEmpty() || tag != null) appendLine("  ".repeat(depth.coerceAtMost(8)) + texts.joinToString(" ") + (tag?.let { " #$it" } ?: ""))
                node.children.forEach { walk(it, depth + 1) }
            }
            walk(root, 0)
        }
    }

    private infix fun SemanticsMatcher.or(other: SemanticsMatcher) = SemanticsMatcher("$description or ${other.description}") {
        matches(it) || other.matches(it)
    }
}
