/*
 * Channel kinds, with Other as the default kind of a channel model.
 */
package com.brivirio.billiard.core.ui.component

enum class BilliardMatchChannelKind {
    Tencent,
    Douyin,
    Huya,
    Migu,
    Bilibili,
    Kuaishou,
    Other
}
