/*
 * Names the two lists the comments screen switches between.
 */
package com.brivirio.billiard.feature.mine.ui.vm

enum class MyCommentsTab {
    MyReplied,
    RepliedToMe,
}
