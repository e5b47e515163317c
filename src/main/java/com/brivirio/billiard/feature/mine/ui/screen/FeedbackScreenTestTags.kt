/*
 * Holds the test tag string for the feedback records notice dot.
 */
package com.brivirio.billiard.feature.mine.ui.screen

object FeedbackScreenTestTags {
    const val RecordsNoticeDot = "feedback_records_notice_dot"
}
