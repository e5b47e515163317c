/*
 * Defines four constants with no fields or methods, ordered by declaration.
 */
package com.brivirio.billiard.feature.mine.ui.vm

enum class MyCommentsBubbleLabel {
    MyComment,
    MyReply,
    ReplyTo,
    RepliedToMe
}
