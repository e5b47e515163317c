package com.brivirio.billiard.feature.auth.ui.screen

/**
 * 允许点击的协议 tag，用于 AnnotatedString 范围标注和点击判定。
 */
internal object AgreementTag {
    /**
     * Tags are compared as plain strings, so these values must match the tags set on the
     * AnnotatedString ranges.
     */
    const val User = "user"
    const val Privacy = "privacy"
}
