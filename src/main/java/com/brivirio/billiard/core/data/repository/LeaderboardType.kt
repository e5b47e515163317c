package com.brivirio.billiard.core.data.repository

/** ============================================================
 * 排行榜数据模型
 * ============================================================ */

enum class LeaderboardType { Player, Power, Role }
