/*
 * Where a WeChat share goes, either a chat session or the timeline.
 */
package com.brivirio.billiard.core.social.wechat

enum class WechatShareScene {
    Session,
    Timeline,
}
