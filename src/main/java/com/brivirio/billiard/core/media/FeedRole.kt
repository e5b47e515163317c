package com.brivirio.billiard.core.media

/**
 * 一页在调度窗口中的角色。
 *
 * - [HOT]：当前页。
 * - [WARM]：相邻 ≤ warmRadius 的页，可持有播放器。
 * - [COLD]：窗口外，不分配播放器。
 */
enum class FeedRole { HOT, WARM, COLD }
