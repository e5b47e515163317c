package com.brivirio.billiard.core.ui.component

/**
 * 雷达维度标签的对齐方式。
 */
enum class RadarLabelAlignment { Left, Center, Right }
