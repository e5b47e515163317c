package com.brivirio.billiard.core.ui.mvi

/** 用户动作或页面生命周期事件；每个页面可拥有自己的密封事件类型。 */
interface UiEvent
