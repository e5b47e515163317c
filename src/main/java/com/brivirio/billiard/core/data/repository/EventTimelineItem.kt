/*
 * Holds one event timeline entry's date, stage, name and start and end times, each defaulting to
 * an empty string.
 */
package com.brivirio.billiard.core.data.repository

data class EventTimelineItem(
  val id: String = "",
  val timelineDate: String = "",
  val stageName: String = "",
  val timelineName: String = "",
  val startTime: String = "",
  val endTime: String = "",
)
