/*
 * Draws a like control: a heart icon with a count text below it, where the whole column is
 * clickable. Each click bumps a counter that replays a short scale bounce on the icon. A change of
 * isLiked from false to true bumps a second counter, which restarts a 0→1 progress animation and
 * makes a new random set of particles. The particles are drawn on an oversized canvas only while
 * that progress is strictly between 0 and 1. The liked state and count come from the caller; a
 * click only animates and calls onClick.
 */
package com.brivirio.billiard.feature.news.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

// LikeBurstButton.kt — 点赞按钮（图标 + 下方数字）。
// 由未点赞切换为已点赞时，从图标中心向四周 360° 洒出 12 个彩色星星/圆点并淡出。
// 点击时图标缩放动画 1.0 → 1.2 → 1.0（共 240ms）。
// ─── 单个粒子的运动参数 ────────────────────────────────────────────────────────
private data class Particle(
    val angleDeg: Float,       // 飞行方向（度）
    val startRadius: Float,    // 起飞半径（dp）：紧贴图标边，与动画一起向外扩散
    val endRadius: Float,      // 终点半径（dp）：非线性减速抵达，先快后慢落定
    val size: Float,           // 粒子尺寸（小）；圆点为半径，五角星外接圆半径为其 1.8 倍
    val color: Color,
    val isStar: Boolean,
    val rotationSpeed: Float,  // 五角星自转速度（°/进度单位），飞散感
)

// ─── 粒子画布单边尺寸（dp）──────────────────────────────────────────────────────
// 以图标中心为圆心的正方形画布 = 点赞粒子的活动空间。
// 画布用 requiredSize 向四周溢出图标区。
private const val BURST_CANVAS_SIZE_DP = 72f


// ─── 爆发动画时长（ms）───────────────────────────────────────────────────────────
private const val BURST_DURATION_MS = 650
// 粒子一次性发射：整个爆发期内所有粒子同时从起点出生、同时运动。
private const val PARTICLE_COUNT = 12

// 默认粒子颜色，每个粒子从中随机取一种。
private val DefaultParticleColors = listOf(
    Color(0xFFFF4D6D), Color(0xFFFFB84D), Color(0xFFFFE066),
    Color(0xFF7ED9FF), Color(0xFFB47EFF), Color(0xFFFF8FA3),
    Color(0xFFFFFFFF),
)

/**
 * 点赞按钮 + 爆发动画。
 *
 * 布局：Column（图标 + 间距 + 数字），整列可点击。粒子从图标中心向四周 360° 洒开。
 * likedColor / unlikedColor 目前未参与绘制。
 */
@Composable
fun LikeBurstButton(
    isLiked: Boolean,
    count: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    iconWidth: Dp = 32.dp,
    iconHeight: Dp = 32.dp,
    likedColor: Color = Color(0xFFE33C64),
    unlikedColor: Color = Color.White,
    particleColors: List<Color> = DefaultParticleColors,
) {
    // Holds the last isLiked the effect saw, so only false→true edges count. Because it starts as
    // the first isLiked, a button first shown as liked does not burst.
    var previousLiked by remember { mutableStateOf(isLiked) }
    // A counter rather than a Boolean, so every new like gives a fresh key value that restarts the
    // progress effect and rebuilds the particle list, even while a burst is still running.
    var burstTrigger by remember { mutableIntStateOf(0) }

    // 点赞状态变化触发爆发动画：
    // isLiked 由 false 变 true → burstTrigger++ → 爆发动画的 LaunchedEffect 重跑；
    // isLiked false → 不触发动画，立即恢复未点赞图标。
    LaunchedEffect(isLiked) {
        // For example, starting unliked and then liked moves the trigger from 0 to 1. Unliking
        // only records false, and liking again moves it to 2.
        if (isLiked && !previousLiked) {
            burstTrigger++
        }
        previousLiked = isLiked
    }

    // ─── Bounce 动画：1.0 → 1.2 → 1.0（快速放大后回弹，共 240ms）─────────────────
    // 由点击驱动：每次点击重新播放一次。
    var scaleTrigger by remember { mutableIntStateOf(0) }
    val iconScale = remember { Animatable(1f) }
    // Keyed on the click counter, so a click during a bounce cancels the running coroutine, and
    // the new run snaps back to 1 before growing again. The zero check skips any bounce on first
    // composition.
    LaunchedEffect(scaleTrigger) {
        if (scaleTrigger == 0) return@LaunchedEffect
        try {
            iconScale.snapTo(1f)
            iconScale.animateTo(1.2f, tween(100, easing = FastOutSlowInEasing)) // 快速放大
            iconScale.animateTo(1f, tween(140, easing = FastOutSlowInEasing))  // 回弹
        } finally {
            iconScale.snapTo(1f) // 结束/取消一律回到 1 倍率，不卡点
        }
    }
    // Reading the animated value during composition makes each frame recompose, which hands the
    // new scale to the graphicsLayer block below.
    val currentScale = iconScale.value

    // ─── 爆发进度 0 → 1 ───────────────────────────────────────────────────────
    val burstProgress = remember { Animatable(0f) }
    // The positive check keeps the first composition still. snapTo(0f) restarts from zero when a
    // new like arrives before the previous burst has finished.
    LaunchedEffect(burstTrigger) {
        if (burstTrigger > 0) {
            burstProgress.snapTo(0f)
            burstProgress.animateTo(1f, tween(BURST_DURATION_MS, easing = FastOutSlowInEasing))
        }
    }

    // ─── 生成 12 个粒子（每次爆发刷新）──────────────────────────────────────────
    val particles = remember(burstTrigger, particleColors) {
        // An empty list while no burst has happened. particleColors must not be empty once a burst
        // occurs, because Random.nextInt(0) throws. Angle example: for i = 3 the base is 90°, and
        // jitter puts the particle anywhere from 78° to 102°.
        if (burstTrigger == 0) emptyList() else List(PARTICLE_COUNT) { i ->
            // 较均匀地洒开，加一点随机抖动（±12°）避免死板几何
            val baseAngle = i * (360f / PARTICLE_COUNT) + Random.nextFloat() * 24f - 12f
            // Radii and size are in dp, converted to px when drawn. startRadius is 4–7, endRadius 24–34, and size
            // 1.6–3.4.
            Particle(
                angleDeg = baseAngle,
                startRadius = Random.nextFloat() * 3f + 4f,     // 紧贴图标边缘起飞（含一点错落）
                endRadius   = Random.nextFloat() * 10f + 24f,   // 画布内远端，先快后慢落定
                size        = Random.nextFloat() * 1.8f + 1.6f, // 小而精
                color       = particleColors[Random.nextInt(particleColors.size)],
                isStar      = Random.nextBoolean(),             // 星/圆点约各半
                rotationSpeed = Random.nextFloat() * 240f + 120f,
            )
        }
    }

    // At exactly 0 (idle) and 1 (finished) the canvas is removed entirely, so no particles are
    // left on screen after the burst.
    val isBursting = burstProgress.value > 0f && burstProgress.value < 1f

    Column(
        modifier = modifier.clickable(enabled = enabled) {
            scaleTrigger++ // 触发 Bounce 动画
            onClick()
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ── icon 区：粒子画布居中绘于图标中心，图标在上 ─────────────────────────
        Box(
            modifier = Modifier.size(iconWidth, iconHeight),
            contentAlignment = Alignment.Center,
        ) {
            // 粒子画布：以图标中心为圆心、用 requiredSize 溢出图标区的正方形画布。
            // 粒子从图标中心出生、朝各角度向外飞。仅爆发期挂载。
            if (isBursting) {
                // requiredSize ignores the Box's own size, so with the default 32dp icon the 72dp
                // square extends 20dp past each side, centered on the icon. The largest endRadius
                // (34dp) stays inside its 36dp half-width.
                Canvas(modifier = Modifier.requiredSize(BURST_CANVAS_SIZE_DP.dp)) {
                    val cx = size.width / 2f
                    val cy = size.height / 2f

                    // 一次性发射、非线性运动：进度先快后慢（二次缓出）。每个粒子用同一条
                    // 曲线从各自 startRadius → endRadius 向外扩散，同时起飞、同时落定、同时淡灭。
                    val local = burstProgress.value                // 运动/淡出阶段，0→1
                    // A quadratic ease-out on top of the tween's own easing. For example, local
                    // 0.5 gives travelK 1 − 0.25 = 0.75, so three quarters of the path is covered
                    // at half progress.
                    val travelK = 1f - (1f - local) * (1f - local) // 先快后慢的行程

                    // 前 55% 全不透明，后 45% 渐灭，彻底淡出。
                    val fadeAlpha = if (local < 0.55f) 1f
                    else (1f - ((local - 0.55f) / 0.45f)).coerceIn(0f, 1f)

                    particles.forEach { particle ->
                        val radDeg = Math.toRadians(particle.angleDeg.toDouble())
                        // Worked example: start 5dp, end 30dp, travelK 0.75 gives 5 + 25 × 0.75 =
                        // 23.75dp, converted to pixels for this density.
                        val distance = particle.startRadius.dp.toPx() +
                                (particle.endRadius - particle.startRadius).dp.toPx() * travelK // 从起点飞向终点（先快后慢）

                        // Screen y grows downward, so 90° points straight down and increasing
                        // angles turn clockwise.
                        val x = cx + (distance * cos(radDeg)).toFloat()
                        val y = cy + (distance * sin(radDeg)).toFloat()

                        // Replaces the particle color's own alpha with the shared fade. For
                        // example, local 0.775 gives 1 − 0.225/0.45 = 0.5.
                        val c = particle.color.copy(alpha = fadeAlpha)

                        // 尺寸随运动微缩，增加轻盈感。
                        val s = particle.size.dp.toPx() * (1f - local * 0.35f)

                        // 五角星旋转角（°）：随爆发进度转动，形成飞散感
                        val rot = particle.rotationSpeed * local

                        // 星形或圆点
                        if (particle.isStar) drawStar(Offset(x, y), s * 1.8f, c, rot)
                        else drawCircle(c, s, Offset(x, y))
                    }
                }
            }

            // 图标（画布上方），按 isLiked 切换对应 drawable，与粒子共中心。
            Icon(
                painter = painterResource(
                    if (isLiked) R.drawable.ic_svg_favorite_true
                    else R.drawable.ic_svg_favorite_false
                ),
                contentDescription = "点赞",
                modifier = Modifier
                    .size(iconWidth, iconHeight)
                    .graphicsLayer {
                        // graphicsLayer scales around the layer's center by default, so the icon
                        // grows in place. Layout is not affected, and the text below does not
                        // move.
                        scaleX = currentScale
                        scaleY = currentScale
                    },
                tint = Color.Unspecified,
            )
        }

        // Vertical gap between the icon box and the count, taken from the theme's spacing scale.
        Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))

        // 数字常驻白色。
        Text(
            text = count,
            color = Color.White,
            style = BilliardTheme.typography.caption.asSingleLine().copy(
                // 数字加浅黑色阴影，保证对比度。
                shadow = Shadow(
                    color = Color(0x4C000000),
                    offset = Offset(2f, 2f),
                    blurRadius = 7f,
                )
            ),
        )
    }
}

// ─── 五角星绘制 ───────────────────────────────────────────────────────────────
// rotationDeg：整颗星绕中心的自转角度（°），随爆发进度转动，形成飞散感。
private fun DrawScope.drawStar(center: Offset, outerRadius: Float, color: Color, rotationDeg: Float = 0f) {
    // The star alternates ten vertices between outer and inner radius every 36°. Starting at −90°
    // puts one point straight up when the rotation is 0. A particle with rotationSpeed 240 has
    // turned 120° at half progress.
    val innerRadius = outerRadius * 0.45f
    val path = Path()
    for (i in 0 until 10) {
        val angle = -90.0 + i * 36.0 + rotationDeg
        val r = if (i % 2 == 0) outerRadius else innerRadius
        val x = center.x + (r * cos(Math.toRadians(angle))).toFloat()
        val y = center.y + (r * sin(Math.toRadians(angle))).toFloat()
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    drawPath(path, color)
}


// =========================================================================
// ==================== Preview ====================
// =========================================================================


@Preview(showBackground = true, name = "1. 默认状态 (未点赞)")
@Composable
private fun PreviewLikeBurstButtonDefault() {
    // Unliked preview: the first isLiked is false, so nothing animates until a click or a state
    // change.
    BilliardTheme {
        LikeBurstButton(
            isLiked = false,
            count = "88",
            onClick = {}
        )
    }
}

@Preview(showBackground = true, name = "2. 已点赞状态")
@Composable
private fun PreviewLikeBurstButtonLiked() {
    // Liked preview: previousLiked starts as true, so the first composition shows the filled icon
    // with no burst.
    BilliardTheme {
        LikeBurstButton(
            isLiked = true,
            count = "89",
            onClick = {}
        )
    }
}
