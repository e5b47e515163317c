package com.brivirio.billiard.core.ui.mvi

/** 页面可变的展示状态；只表达“当前屏幕应该显示什么”。 */
interface UiState
