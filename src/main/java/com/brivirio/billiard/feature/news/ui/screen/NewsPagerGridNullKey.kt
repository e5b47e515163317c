/*
 * Function object that returns null for any argument it receives.
 */
package com.brivirio.billiard.feature.news.ui.screen

internal object NewsPagerGridNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
