/*
 * Sets up click feedback for Compose UI. A provider gives its content the default Material 3
 * ripple configuration and a ripple indication through composition locals. A clickable modifier
 * draws a ripple using its own remembered interaction source. An indication factory builds nodes
 * that draw nothing.
 */
package com.brivirio.billiard.core.ui.theme

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.semantics.Role

@Composable
fun ProvideBilliardClickFeedback(
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        androidx.compose.material3.LocalRippleConfiguration provides RippleConfiguration(),
        LocalIndication provides ripple(),
        content = content,
    )
}

fun Modifier.billiardRippleClickable(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = composed {
    // Remembered inside composed so each use site keeps one interaction source across
    // recompositions instead of getting a fresh one each pass.
    val interactionSource = remember { MutableInteractionSource() }
    clickable(
        interactionSource = interactionSource,
        indication = ripple(),
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = onClick,
    )
}

/** App-wide default indication: clicks show no ripple or highlight. */
object NoClickIndication : IndicationNodeFactory {
    /**
     * The node has no draw or input logic, so interactions reported by the source are never shown.
     */
    override fun create(interactionSource: InteractionSource): DelegatableNode = object : Modifier.Node() {}

    /**
     * Identity equality and a fixed hash make every use of this singleton compare as the same
     * indication, which lets Compose reuse its node rather than recreate it.
     */
    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = -1
}
