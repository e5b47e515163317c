package com.brivirio.billiard.core.navigation

/**
 * 导航基础设施保留的 Intent Extra 键名。
 */
object NavOptionKeys {
    /**
     * Both keys are written by applyNavOptions and read back by the consume functions.
     */
    const val SOURCE = "nav.option.source"
    const val TRANSIENT_EXTRAS = "nav.option.transient_extras"
}
