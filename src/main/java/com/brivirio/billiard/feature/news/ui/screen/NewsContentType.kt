/*
 * Content types a filter tab may target: image-text or video.
 */
package com.brivirio.billiard.feature.news.ui.screen

/**
 * 资讯内容类型：图文 / 视频
 */
enum class NewsContentType {
    ImageText, Video
}
