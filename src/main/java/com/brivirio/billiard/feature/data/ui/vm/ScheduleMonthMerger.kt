/*
 * Holds mergeScheduleMonths as a function value that combines two month lists.
 */
package com.brivirio.billiard.feature.data.ui.vm

private val scheduleMonthMerger: (List<PlayerScheduleMonthUi>, List<PlayerScheduleMonthUi>) -> List<PlayerScheduleMonthUi> =
    ::mergeScheduleMonths
