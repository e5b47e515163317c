/*
 * A plain set of entry kinds with no data or behaviour, so anything that relies on a constant's
 * name or order changes if the constants are renamed or reordered.
 */
package com.brivirio.billiard.core.data.repository

enum class MineEntryType {
    Following,
    Comments,
    Booking,
    History,
    Invite,
    Help,
    Feedback,
    FeedbackRecords,
    Settings,
    Agreement,
    About,
    Privacy,
    Reading,
    Notification,
    MatchSettings,
    EditProfile,
    AccountManagement,
    ChangePhone,
    LoginDevices,
}
