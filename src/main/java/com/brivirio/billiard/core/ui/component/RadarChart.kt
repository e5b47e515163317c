/*
 * Draws a radar chart on a Compose Canvas: concentric polygon rings and spokes, one or two filled
 * value polygons with dot markers, and a text label beyond each spoke tip. Every label's drawn
 * width is measured first with three native Paints so that calculateRadarRadius can shrink the
 * radius until all labels fit inside the canvas. Grid, series and labels are then drawn in that
 * order, so labels land on top. Labels shaped like value-name-value get three styled pieces when a
 * secondary value color is given, and labels shaped like name-value get two styles when the value
 * color differs from textColor.
 */
package com.brivirio.billiard.core.ui.component

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * 雷达图组件：使用 Canvas 绘制多边形雷达图
 * @param labels 维度标签列表
 * @param values 数据值列表（按 maxValue 归一化）
 * @param modifier 修饰符
 * @param maxValue 最大值（用于归一化，默认1）
 * @param numLevels 同心网格层级数
 * @param lineColor 网格线颜色
 * @param fillColor 数据区域填充色
 * @param strokeColor 数据区域边框色
 * @param textColor 标签颜色
 * @param radiusFraction 雷达网占可用半径的比例
 * @param pointOuterColor 数据点外圈颜色
 * @param pointInnerColor 数据点内圈颜色
 * @param pointOuterRadius 数据点外圈半径
 * @param pointInnerRadius 数据点内圈半径
 * @param labelGap 维度名称与雷达顶点的间距
 * @param labelEdgePadding 维度名称距离绘制边界的安全留白
 */
@Composable
fun RadarChart(
    labels: List<String>,
    values: List<Float>,
    modifier: Modifier = Modifier,
    maxValue: Float = 1f,
    numLevels: Int = 5,
    lineColor: Color = BilliardTheme.colors.divider,
    fillColor: Color = BilliardTheme.colors.primary.copy(alpha = 0.3f),
    strokeColor: Color = BilliardTheme.colors.primary,
    textColor: Color = BilliardTheme.colors.secondaryText,
    valueTextColor: Color? = null,
    secondaryValueTextColor: Color? = null,
    radiusFraction: Float = 0.7f,
    pointOuterColor: Color = strokeColor,
    pointInnerColor: Color = Color.White,
    pointOuterRadius: Dp = 3.dp,
    pointInnerRadius: Dp = 1.5.dp,
    labelGap: Dp = BilliardTheme.dimens.spacingMedium,
    labelEdgePadding: Dp = BilliardTheme.dimens.spacingExtraSmall,
    labelHorizontalShift: Dp = 0.dp,
    secondaryValues: List<Float> = emptyList(),
    secondaryFillColor: Color = Color.Transparent,
    secondaryStrokeColor: Color = Color.Transparent,
    secondaryPointOuterColor: Color = secondaryStrokeColor,
    secondaryPointInnerColor: Color = Color.White
) {
    // Read once here; the draw block below only uses the captured values.
    val typography = BilliardTheme.typography
    // Without valueTextColor the value color equals textColor, and that equality later turns off
    // the two-color name/value split in both measuring and drawing.
    val effectiveValueTextColor = valueTextColor ?: textColor

    Canvas(modifier = modifier) {
        // With no labels there are no spokes, and returning here avoids an angle step divided by
        // zero.
        if (labels.isEmpty()) return@Canvas

        val centerX = size.width / 2
        val centerY = size.height / 2
        val angleStep = (2 * PI / labels.size).toFloat()
        // Angles start at minus a quarter turn, so the first spoke points straight up on a y-down
        // screen; with 5 labels the step is 72° and the angles are -90°, -18°, 54°, 126° and 198°.
        val angles = labels.indices.map { angleStep * it - (PI / 2f).toFloat() }

        // Caption-size paint for metric names; the two bold body1 paints below are for the current
        // and compare values, and the compare paint falls back to the value color.
        val labelPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor.toArgb()
            textSize = typography.caption.fontSize.toPx()
        }
        val valuePaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            color = effectiveValueTextColor.toArgb()
            textSize = typography.body1.fontSize.toPx()
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
        val comparePaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            color = (secondaryValueTextColor ?: effectiveValueTextColor).toArgb()
            textSize = typography.body1.fontSize.toPx()
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }

        val fm = labelPaint.fontMetrics
        // Ascent is negative, so this is the full line height, e.g. descent 5 minus ascent -20
        // gives 25; it is used for the radius fit and for spacing stacked lines.
        val textHeight = fm.descent - fm.ascent
        val valueGap = RadarValueLabelGap.toPx()
        val gap = labelGap.toPx()
        val edgePadding = labelEdgePadding.toPx()
        // Mirrors the branches of the drawing loop below so the radius fit sees each label's real
        // drawn width; if one side changes, the other must change with it.
        val labelWidths = labels.map { label ->
            val compoundParts = secondaryValueTextColor?.let { splitRadarCompareLabel(label) }
            // A metric name longer than two characters is drawn as three stacked lines, so only
            // the widest line counts.
            if (compoundParts != null && compoundParts.second.length > COMPARE_SINGLE_LINE_MAX_NAME_LENGTH) {
                maxOf(
                    valuePaint.measureText(compoundParts.first),
                    labelPaint.measureText(compoundParts.second),
                    comparePaint.measureText(compoundParts.third)
                )
            } else {
                // Single-line compare label: current value, gap, name, gap, compare value, laid
                // end to end.
                compoundParts?.let {
                    valuePaint.measureText(it.first) +
                        valueGap +
                        labelPaint.measureText(it.second) +
                        valueGap +
                        comparePaint.measureText(it.third)
                } ?: run {
                    val parts = splitRadarLabel(label)
                    // The name/value split applies only when values have their own color;
                    // otherwise the whole label is measured in the caption paint, as it is drawn.
                    if (parts == null || effectiveValueTextColor == textColor) {
                        labelPaint.measureText(label)
                    } else {
                        labelPaint.measureText(parts.first) + valueGap + valuePaint.measureText(parts.second)
                    }
                }
            }
        }
        // If any label stacks into three lines, every label reserves three line heights for the
        // vertical fit.
        val labelHeight = if (labels.any { label ->
                secondaryValueTextColor?.let { splitRadarCompareLabel(label)?.second?.length ?: 0 }?.let { it > COMPARE_SINGLE_LINE_MAX_NAME_LENGTH } == true
            }
        ) {
            textHeight * 3f
        } else {
            textHeight
        }
        val maxRadiusByEnvelope = size.minDimension / 2f
        // E.g. a 300×200 canvas with radiusFraction 0.7 asks for 100 × 0.7 = 70 before label
        // fitting.
        val desiredRadius = maxRadiusByEnvelope * radiusFraction.coerceIn(0f, 1f)
        val radius = calculateRadarRadius(
            desiredRadius = desiredRadius,
            canvasWidth = size.width,
            canvasHeight = size.height,
            angles = angles,
            // Side labels are moved outward by the horizontal shift when drawn, so the fit counts it.
            labelWidths = labelWidths.map { it + labelHorizontalShift.toPx() },
            labelHeight = labelHeight,
            labelGap = gap,
            edgePadding = edgePadding
        )

        // 绘制同心多边形网格
        for (i in 1..numLevels) {
            // Ring i sits at i/numLevels of the radius, e.g. 20%, 40% … 100% for 5 levels;
            // numLevels of 0 or less leaves the loop empty and draws no grid.
            val r = radius * i / numLevels
            val path = Path()
            for (j in labels.indices) {
                val angle = angles[j]
                val x = centerX + r * cos(angle)
                val y = centerY + r * sin(angle)
                // The first vertex starts the path and the rest extend it; close() joins the last
                // vertex back to the first.
                if (j == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            drawPath(
                path = path,
                color = lineColor,
                style = Stroke(width = 1.dp.toPx())
            )
        }

        // 绘制轴线
        for (i in labels.indices) {
            val angle = angles[i]
            val endX = centerX + radius * cos(angle)
            val endY = centerY + radius * sin(angle)
            drawLine(
                color = lineColor,
                start = Offset(centerX, centerY),
                end = Offset(endX, endY),
                strokeWidth = 1.dp.toPx()
            )
        }

        // The primary series is drawn first, so the secondary series is painted over it.
        drawRadarSeries(
            angleStep = angleStep,
            radius = radius,
            maxValue = maxValue,
            centerX = centerX,
            centerY = centerY,
            scope = this,
            pointOuterRadius = pointOuterRadius,
            pointInnerRadius = pointInnerRadius,
            seriesValues = values,
            seriesFillColor = fillColor,
            seriesStrokeColor = strokeColor,
            seriesPointOuterColor = pointOuterColor,
            seriesPointInnerColor = pointInnerColor
        )
        if (secondaryValues.isNotEmpty()) {
            drawRadarSeries(
                angleStep = angleStep,
                radius = radius,
                maxValue = maxValue,
                centerX = centerX,
                centerY = centerY,
                scope = this,
                pointOuterRadius = pointOuterRadius,
                pointInnerRadius = pointInnerRadius,
                seriesValues = secondaryValues,
                seriesFillColor = secondaryFillColor,
                seriesStrokeColor = secondaryStrokeColor,
                seriesPointOuterColor = secondaryPointOuterColor,
                seriesPointInnerColor = secondaryPointInnerColor
            )
        }

        // Labels start the same gap beyond the outer ring that calculateRadarRadius subtracted
        // when fitting.
        val labelRadius = radius + gap
        // Moves the baseline so text is vertically centred on the anchor point, e.g. ascent -20
        // and descent 5 give an offset of 7.5.
        val labelYOffset = -(fm.ascent + fm.descent) / 2f
        val labelHorizontalShiftPx = labelHorizontalShift.toPx()

        for (i in labels.indices) {
            val angle = angles[i]
            // Right-side spokes anchor text at its left edge so it grows outward, left-side spokes
            // at its right edge, and near-vertical spokes are centred.
            val alignment = radarLabelAlignment(cos(angle))
            labelPaint.textAlign = when (alignment) {
                RadarLabelAlignment.Left -> Paint.Align.LEFT
                RadarLabelAlignment.Center -> Paint.Align.CENTER
                RadarLabelAlignment.Right -> Paint.Align.RIGHT
            }
            // All three paints are reset on each label because the branches below overwrite
            // textAlign.
            valuePaint.textAlign = labelPaint.textAlign
            comparePaint.textAlign = labelPaint.textAlign

            // Kept before the branches below switch the paints to LEFT or CENTER.
            val anchor = labelPaint.textAlign
            var x = centerX + labelRadius * cos(angle)
            val baseY = centerY + labelRadius * sin(angle) + labelYOffset
            when (anchor) {
                // The shift pushes side labels further out; centred labels stay where they are.
                Paint.Align.LEFT -> x += labelHorizontalShiftPx
                Paint.Align.RIGHT -> x -= labelHorizontalShiftPx
                else -> Unit
            }

            val compoundParts = secondaryValueTextColor
                ?.let { splitRadarCompareLabel(labels[i]) }
            if (compoundParts != null) {
                val (currentValue, metricName, compareValue) = compoundParts
                // One line: x is moved to the group's left edge so the three pieces together sit
                // as one string would under the anchor, then each piece is drawn left-aligned
                // after the previous one.
                if (metricName.length <= COMPARE_SINGLE_LINE_MAX_NAME_LENGTH) {
                    val currentWidth = valuePaint.measureText(currentValue)
                    val metricWidth = labelPaint.measureText(metricName)
                    val compoundWidth = currentWidth + valueGap + metricWidth + valueGap +
                        comparePaint.measureText(compareValue)
                    when (anchor) {
                        Paint.Align.LEFT -> Unit
                        // E.g. a 60 px group on a right anchor starts 60 px left of the anchor so
                        // it ends there.
                        Paint.Align.RIGHT -> x -= compoundWidth
                        else -> x -= compoundWidth / 2f
                    }
                    labelPaint.textAlign = Paint.Align.LEFT
                    valuePaint.textAlign = Paint.Align.LEFT
                    comparePaint.textAlign = Paint.Align.LEFT
                    drawIntoCanvas { canvas ->
                        canvas.nativeCanvas.drawText(currentValue, x, baseY, valuePaint)
                        val metricX = x + currentWidth + valueGap
                        canvas.nativeCanvas.drawText(metricName, metricX, baseY, labelPaint)
                        canvas.nativeCanvas.drawText(compareValue, metricX + metricWidth + valueGap, baseY, comparePaint)
                    }
                } else {
                    // Stacked layout: the name sits on the anchor baseline, the current value one
                    // line above and the compare value one line below, all centred on x.
                    val currentY = baseY - textHeight
                    val metricY = baseY
                    val compareY = baseY + textHeight
                    labelPaint.textAlign = Paint.Align.CENTER
                    valuePaint.textAlign = Paint.Align.CENTER
                    comparePaint.textAlign = Paint.Align.CENTER
                    drawIntoCanvas { canvas ->
                        canvas.nativeCanvas.drawText(currentValue, x, currentY, valuePaint)
                        canvas.nativeCanvas.drawText(metricName, x, metricY, labelPaint)
                        canvas.nativeCanvas.drawText(compareValue, x, compareY, comparePaint)
                    }
                }
            } else {
                val parts = splitRadarLabel(labels[i])
                // Same condition as in the width measurement, so drawn and measured widths agree.
                if (parts != null && effectiveValueTextColor != textColor) {
                    val (metricName, currentValue) = parts
                    val metricWidth = labelPaint.measureText(metricName)
                    val compoundWidth = metricWidth + valueGap + valuePaint.measureText(currentValue)
                    when (anchor) {
                        Paint.Align.LEFT -> Unit
                        Paint.Align.RIGHT -> x -= compoundWidth
                        else -> x -= compoundWidth / 2f
                    }
                    labelPaint.textAlign = Paint.Align.LEFT
                    valuePaint.textAlign = Paint.Align.LEFT
                    drawIntoCanvas { canvas ->
                        canvas.nativeCanvas.drawText(metricName, x, baseY, labelPaint)
                        val currentValueX = x + metricWidth + valueGap
                        canvas.nativeCanvas.drawText(currentValue, currentValueX, baseY, valuePaint)
                    }
                } else {
                    // Plain labels use the anchor alignment set on the caption paint above.
                    drawIntoCanvas { canvas ->
                        canvas.nativeCanvas.drawText(labels[i], x, baseY, labelPaint)
                    }
                }
            }
        }
    }
}

/**
 * Places value i on spoke i at radius × value/maxValue, joins the points into a closed polygon,
 * fills it, strokes it 2 dp wide, then draws an outer and then an inner circle at each point so
 * the inner color shows as a centre dot. The angle formula matches the one RadarChart uses for its
 * spokes, and the DrawScope is passed in explicitly for drawing and dp conversion.
 */
private fun drawRadarSeries(
    angleStep: Float,
    radius: Float,
    maxValue: Float,
    centerX: Float,
    centerY: Float,
    scope: DrawScope,
    pointOuterRadius: Dp,
    pointInnerRadius: Dp,
    seriesValues: List<Float>,
    seriesFillColor: Color,
    seriesStrokeColor: Color,
    seriesPointOuterColor: Color,
    seriesPointInnerColor: Color
) {
    // An empty series draws nothing, not even markers.
    if (seriesValues.isEmpty()) return
    val dataPath = Path()
    val dataPoints = mutableListOf<Offset>()
    seriesValues.forEachIndexed { index, value ->
        val normalized = (value / maxValue).coerceIn(0f, 1f)
        val r = radius * normalized
        val angle = (angleStep * index - (PI / 2f).toFloat())
        val x = centerX + r * cos(angle)
        val y = centerY + r * sin(angle)
        dataPoints.add(Offset(x, y))
        if (index == 0) dataPath.moveTo(x, y) else dataPath.lineTo(x, y)
    }
    dataPath.close()

    scope.drawPath(path = dataPath, color = seriesFillColor)
    scope.drawPath(
        path = dataPath,
        color = seriesStrokeColor,
        style = Stroke(width = with(scope) { 2.dp.toPx() })
    )
    // The outer circle is drawn first so the smaller inner one stays visible on top.
    dataPoints.forEach { point ->
        scope.drawCircle(
            color = seriesPointOuterColor,
            radius = with(scope) { pointOuterRadius.toPx() },
            center = point
        )
        scope.drawCircle(
            color = seriesPointInnerColor,
            radius = with(scope) { pointInnerRadius.toPx() },
            center = point
        )
    }
}

/** Splits labels such as "胜率70%" into a muted metric name and primary value. */
internal fun splitRadarLabel(label: String): Pair<String, String>? {
    // The lazy name group leaves the whole trailing number to the value group, e.g. "ab170%"
    // splits into "ab" and "170%"; a label that is only a value, such as "70%", has an empty name
    // and yields null.
    val match = Regex("""^(.*?)(\d+%|--)$""").find(label) ?: return null
    val metricName = match.groupValues[1]
    val value = match.groupValues[2]
    return if (metricName.isEmpty() || value.isEmpty()) null else metricName to value
}

internal fun splitRadarCompareLabel(label: String): Triple<String, String, String>? {
    // Matches a value at each end with the metric name between them, e.g. "70%ab65%" gives "70%",
    // "ab" and "65%"; either value may be "--".
    val match = Regex("""^(\d+%|--)(.+?)(\d+%|--)$""").find(label) ?: return null
    val currentValue = match.groupValues[1]
    val metricName = match.groupValues[2]
    val compareValue = match.groupValues[3]
    return if (metricName.isEmpty()) null else Triple(currentValue, metricName, compareValue)
}

/** Chooses an edge-safe text anchor from the label's horizontal radar direction. */
internal fun radarLabelAlignment(horizontalDirection: Float): RadarLabelAlignment = when {
    horizontalDirection > DIRECTION_EPSILON -> RadarLabelAlignment.Left
    horizontalDirection < -DIRECTION_EPSILON -> RadarLabelAlignment.Right
    else -> RadarLabelAlignment.Center
}

/** Calculates the largest radar radius that keeps every label inside the canvas. */
internal fun calculateRadarRadius(
    desiredRadius: Float,
    canvasWidth: Float,
    canvasHeight: Float,
    angles: List<Float>,
    labelWidths: List<Float>,
    labelHeight: Float,
    labelGap: Float,
    edgePadding: Float
): Float {
    // Throws IllegalArgumentException when the counts differ; RadarChart builds both lists from
    // labels, so they match there.
    require(angles.size == labelWidths.size) {
        "Each radar angle must have a matching label width."
    }

    val centerX = canvasWidth / 2f
    val centerY = canvasHeight / 2f
    val verticalLabelHeight = labelHeight / 2f
    // A negative desired radius is treated as 0.
    var fittedRadius = desiredRadius.coerceAtLeast(0f)

    angles.forEachIndexed { index, angle ->
        val directionX = cos(angle)
        val directionY = sin(angle)
        val absoluteHorizontal = abs(directionX)
        val absoluteVertical = abs(directionY)

        // A label at (r + gap)·|cos| from the centre with width w fits when that plus w stays
        // within the side boundary, so r ≤ (boundary − w)/|cos| − gap; e.g. width 300, padding 4,
        // w 60, cos 0.951 give (146 − 60)/0.951 − 16 ≈ 74.4.
        if (absoluteHorizontal > DIRECTION_EPSILON) {
            val textBoundaryX = if (directionX > 0f) {
                canvasWidth - edgePadding - centerX
            } else {
                centerX - edgePadding
            }
            val horizontalRadius = (textBoundaryX - labelWidths[index]) / absoluteHorizontal
            fittedRadius = minOf(fittedRadius, horizontalRadius - labelGap)
        }

        // Labels are vertically centred on their anchor, so only half the label height must fit
        // between the anchor and the top or bottom boundary.
        if (absoluteVertical > DIRECTION_EPSILON) {
            val textBoundaryY = if (directionY > 0f) {
                canvasHeight - edgePadding - centerY
            } else {
                centerY - edgePadding
            }
            val verticalRadius = (textBoundaryY - verticalLabelHeight) / absoluteVertical
            fittedRadius = minOf(fittedRadius, verticalRadius - labelGap)
        }
    }

    // Labels too wide for the canvas give a radius of 0, collapsing the chart to its centre
    // instead of going negative; the result never exceeds the desired radius.
    return fittedRadius.coerceIn(0f, desiredRadius.coerceAtLeast(0f))
}

/**
 * Cosine magnitude below which a spoke counts as purely vertical or purely horizontal.
 */
private const val DIRECTION_EPSILON = 0.01f
/**
 * Compare labels whose metric name is longer than this many characters are stacked into three
 * lines.
 */
private const val COMPARE_SINGLE_LINE_MAX_NAME_LENGTH = 2
/**
 * Horizontal space between the pieces of a split label.
 */
private val RadarValueLabelGap = 2.dp

/**
 * Which edge of the text sits at the spoke's label point; RadarChart maps each value to the
 * matching Paint.Align.
 */
internal enum class RadarLabelAlignment {
    Left,
    Center,
    Right
}

@Preview(showBackground = true)
@Composable
fun RadarChartPreview() {
    // With no value or secondary colors set, each label here takes the plain single-string path.
    RadarChart(
        labels = listOf("胜率", "清台率", "点球胜率", "失机率", "接清率"),
        values = listOf(0.72f, 0.68f, 0.52f, 0.28f, 0.79f),
        modifier = Modifier
            .size(300.dp)
            .padding(BilliardTheme.dimens.spacingLarge20)
    )
}
