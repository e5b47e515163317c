/*
 * Flow steps that Unsupported and Error results use to say where they stopped.
 */
package com.brivirio.billiard.core.social.jverification

enum class JVerificationStage {
    Privacy,
    Init,
    Environment,
    PreLogin,
    Authorization,
}
