/*
 * Report reasons, each carrying a fixed integer code from 1 to 6.
 */
package com.brivirio.billiard.core.data.repository

/** 举报原因枚举 */
enum class ReportReason(val code: Int) {
    FalseInformation(1),
    PornographicOrVulgar(2),
    AbuseOrAttack(3),
    Advertising(4),
    InfringementOrPlagiarism(5),
    Other(6)
}
