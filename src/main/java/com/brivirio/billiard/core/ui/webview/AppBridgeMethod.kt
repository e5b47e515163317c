package com.brivirio.billiard.core.ui.webview

/** `method` field values in JSON sent from the H5 page to the native bridge. */
object AppBridgeMethod {
    /** Returns the host's launch context. */
    const val GET_LAUNCH_CXT = "getLaunchCxt"

    /** Share; data is parsed as a [ShareAppCxtRequest]. */
    const val SHARE_APP_CXT = "shareAppCxt"

    /** Close current native page. */
    const val CLOSE_APP_CXT = "closeAppCxt"

    /** Open next page; data is parsed as an [OpenAppCxtRequest]. */
    const val OPEN_APP_CXT = "openAppCxt"

    /** Toggle app bar (system title strip) visibility. */
    const val SET_NAV_BAR_CXT = "setNavBarCxt"
}
