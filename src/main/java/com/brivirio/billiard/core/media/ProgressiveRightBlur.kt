/*
 * Blurs the right-hand panel of a video's TextureView, with a blur that grows stronger toward the
 * right edge, on API 33 and above. update stores the panel width and maximum radius, and reapply
 * reuses them; both go through apply. apply finds the first TextureView under the root, skips the
 * work when nothing has changed, and otherwise installs two runtime shaders, horizontal then
 * vertical, as a chained RenderEffect. The applied fields remember the last binding so that
 * repeated layout calls stay cheap. A posted retry waits for a TextureView that is not yet in the
 * hierarchy.
 */
package com.brivirio.billiard.core.media

import android.graphics.RenderEffect
import android.graphics.RuntimeShader
import android.os.Build
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi

import com.brivirio.billiard.core.common.AppLogger

import kotlin.math.abs

class ProgressiveRightBlur() {
    /**
     * These are the last requested settings; a value below 1 px in either one disables the effect.
     */
    private var panelWidthPx = 0f
    private var maxRadiusPx = 0f

    /**
     * The shaders are cached and rebuilt whenever the bound view changes.
     */
    private var horizontal: RuntimeShader? = null
    private var vertical: RuntimeShader? = null

    /**
     * These record what is currently applied; -1 means nothing, so the skip check in apply cannot
     * match.
     */
    private var boundTarget: View? = null
    private var appliedWidth = -1f
    private var appliedRadius = -1f
    private var appliedViewWidth = -1

    /**
     * Prevents more than one retry from being posted at a time while no TextureView exists.
     */
    private var awaitingTexture = false

    /** Stores the new panel width and blur radius and applies them to the TextureView under [root]. */
    fun update(root: View, panelWidthPx: Float, maxRadiusPx: Float) {
        this.panelWidthPx = panelWidthPx
        this.maxRadiusPx = maxRadiusPx
        apply(root)
    }

    /** Applies the current settings again, e.g. after a layout pass. */
    fun reapply(root: View) {
        apply(root)
    }

    private fun apply(root: View) {
        // setRenderEffect only exists from API 31, so older devices get no effect and there is
        // nothing to clear.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val target = findTextureView(root)
        // Any missing input, or API 31–32 where RuntimeShader is unavailable, removes the current
        // effect and forgets the binding.
        if (target == null || panelWidthPx < 1f || maxRadiusPx < 1f || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            clear(boundTarget)
            boundTarget = null
            appliedWidth = -1f
            appliedViewWidth = -1
            // The retry runs on a later message-loop turn and calls apply again, so it keeps
            // re-posting until a TextureView appears or the panel width drops below 1.
            if (target == null && panelWidthPx >= 1f && !awaitingTexture) {
                awaitingTexture = true
                root.post {
                    awaitingTexture = false
                    apply(root)
                }
            }
            return
        }
        val width = target.width
        // Not laid out yet; leave the current state untouched.
        if (width <= 0) return
        // Skips the work when the same view, the same view width and settings within half a pixel
        // are already applied; for example, a panel width of 200.3 after 200 px is skipped.
        if (target == boundTarget && width == appliedViewWidth &&
            abs(panelWidthPx - appliedWidth) < 0.5f && abs(maxRadiusPx - appliedRadius) < 0.5f
        ) return
        applyOnTarget(target, width, panelWidthPx, maxRadiusPx)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun applyOnTarget(target: View, viewWidth: Int, panelWidthPx: Float, maxRadiusPx: Float) {
        try {
            // Fresh runtime-shader instances are only created once per TextureView binding.
            if (horizontal == null || vertical == null || target != boundTarget) {
                horizontal = RuntimeShader(HORIZONTAL_BLUR)
                vertical = RuntimeShader(VERTICAL_BLUR)
            }
            // The panel starts this far from the left edge: a 1080 px view with a 200 px panel
            // gives a panelLeft of 880.
            val panelLeft = viewWidth - panelWidthPx
            horizontal!!.setFloatUniform("panelLeft", panelLeft)
            horizontal!!.setFloatUniform("panelWidth", panelWidthPx)
            horizontal!!.setFloatUniform("maxRadius", maxRadiusPx)
            vertical!!.setFloatUniform("panelLeft", panelLeft)
            vertical!!.setFloatUniform("panelWidth", panelWidthPx)
            vertical!!.setFloatUniform("maxRadius", maxRadiusPx)

            // "content" is the shader uniform that receives the view's rendered pixels.
            val hPass = RenderEffect.createRuntimeShaderEffect(horizontal!!, "content")
            val vPass = RenderEffect.createRuntimeShaderEffect(vertical!!, "content")
            // createChainEffect(outer, inner): vertical applied after the horizontal pass.
            target.setRenderEffect(RenderEffect.createChainEffect(vPass, hPass))
            boundTarget = target
            appliedWidth = panelWidthPx
            appliedRadius = maxRadiusPx
            appliedViewWidth = viewWidth
            // Requests a redraw so that the new effect is drawn.
            target.invalidate()
        } catch (e: RuntimeException) {
            // On failure, log and remove the effect rather than crash.
            AppLogger.e(TAG, "progressive blur failed: ${e.message}", e)
            clear(target)
            boundTarget = null
            appliedWidth = -1f
        }
    }

    /**
     * A null effect removes any installed one; the version check is needed because setRenderEffect
     * requires API 31.
     */
    private fun clear(view: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view?.setRenderEffect(null)
        }
    }

    /**
     * Searches depth-first in child order and returns the first TextureView it meets, or null if
     * there is none.
     */
    private fun findTextureView(view: View): TextureView? {
        if (view is TextureView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = findTextureView(view.getChildAt(i))
                if (found != null) return found
            }
        }
        return null
    }

    private companion object {
        const val TAG = "ProgressiveRightBlur"

        // radius below 0.5 passes through; radius ramps from 0 at the panel's left edge
        // to maxRadius at its right edge, sampled with a 7-tap Gaussian-like kernel.
        const val HORIZONTAL_BLUR = """
            uniform shader content;
            uniform float panelLeft;
            uniform float panelWidth;
            uniform float maxRadius;

            half4 main(float2 coord) {
                float span = max(panelWidth, 1.0);
                float t = clamp((coord.x - panelLeft) / span, 0.0, 1.0);
                float radius = maxRadius * t;
                if (radius < 0.5) {
                    return content.eval(coord);
                }
                float step = radius / 3.0;
                half4 sum = content.eval(coord) * 0.30;
                sum += content.eval(coord + float2(-3.0 * step, 0.0)) * 0.05;
                sum += content.eval(coord + float2(-2.0 * step, 0.0)) * 0.10;
                sum += content.eval(coord + float2(-1.0 * step, 0.0)) * 0.20;
                sum += content.eval(coord + float2(1.0 * step, 0.0)) * 0.20;
                sum += content.eval(coord + float2(2.0 * step, 0.0)) * 0.10;
                sum += content.eval(coord + float2(3.0 * step, 0.0)) * 0.05;
                return sum;
            }
        """

        /**
         * Uses the same ramp along x as the horizontal pass but samples vertically. The weights
         * sum to 1 (0.30 + 2 × (0.05 + 0.10 + 0.20)), which keeps brightness unchanged. For
         * example, with maxRadius 24, panelLeft 880 and panelWidth 200, x = 980 gives t 0.5,
         * radius 12 and step 4, so the taps sit at ±4, ±8 and ±12 px.
         */
        const val VERTICAL_BLUR = """
            uniform shader content;
            uniform float panelLeft;
            uniform float panelWidth;
            uniform float maxRadius;

            half4 main(float2 coord) {
                float span = max(panelWidth, 1.0);
                float t = clamp((coord.x - panelLeft) / span, 0.0, 1.0);
                float radius = maxRadius * t;
                if (radius < 0.5) {
                    return content.eval(coord);
                }
                float step = radius / 3.0;
                half4 sum = content.eval(coord) * 0.30;
                sum += content.eval(coord + float2(0.0, -3.0 * step)) * 0.05;
                sum += content.eval(coord + float2(0.0, -2.0 * step)) * 0.10;
                sum += content.eval(coord + float2(0.0, -1.0 * step)) * 0.20;
                sum += content.eval(coord + float2(0.0, 1.0 * step)) * 0.20;
                sum += content.eval(coord + float2(0.0, 2.0 * step)) * 0.10;
                sum += content.eval(coord + float2(0.0, 3.0 * step)) * 0.05;
                return sum;
            }
        """
    }
}
