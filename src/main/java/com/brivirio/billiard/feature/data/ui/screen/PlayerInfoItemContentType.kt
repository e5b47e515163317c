/*
 * Maps a list index to the content type of the InfoDisplay entry at that position.
 */
package com.brivirio.billiard.feature.data.ui.screen

@Suppress("DEPRECATION")
internal class PlayerInfoItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<InfoDisplay>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
