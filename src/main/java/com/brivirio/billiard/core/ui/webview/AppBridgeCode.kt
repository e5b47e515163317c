package com.brivirio.billiard.core.ui.webview

/**
 * Reply code for AppBridge JSON envelope (aligned with HTTP status code semantics).
 */
object AppBridgeCode {
    /** Success: request handled. */
    const val OK = 200

    /** Bad request: missing or invalid params, or a request of the same kind is still in flight. */
    const val BAD_REQUEST = 400

    /** Not allowed or unauthorized. */
    const val UNAUTHORIZED = 401

    /** Method not found. */
    const val NOT_FOUND = 404

    /** Unexpected native error. */
    const val SERVER_ERROR = 500
}
