package com.brivirio.billiard.core.ui.mvi

/** 一次性 UI 副作用，适合表达导航、弹窗、Snackbar 等不应保存在状态里的动作。 */
interface UiEffect
