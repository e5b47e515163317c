/*
 * Lists news detail actions; every one except Share sets requiresLogin true.
 */
package com.brivirio.billiard.feature.news.ui.screen

enum class NewsDetailAction(val requiresLogin: Boolean) {
    CommentEntry(true),
    SendComment(true),
    Favorite(true),
    Share(false),
    OpenComments(true),
    ReportEntry(true),
}
