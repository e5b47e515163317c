package com.brivirio.billiard.core.social.jverification

/** The other login way the user picked on the one-tap page. */
enum class JVerificationAlternative { Phone, Wechat }
