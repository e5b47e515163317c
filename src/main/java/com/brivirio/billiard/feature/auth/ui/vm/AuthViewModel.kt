package com.brivirio.billiard.feature.auth.ui.vm

import kotlin.text.Regex

/**
 * Exactly eleven digits starting with 1; the anchors reject spaces, a plus sign or a country code.
 */
internal val MOBILE_REGEX = Regex("""^1\d{10}$""")
