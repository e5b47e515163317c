/*
 * Maps a tapped image URL to its first position in the gallery list and stores that as the start
 * index; a URL not in the list leaves the state unchanged.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState

internal class GalleryImageHandler(
    private val galleryImageUrls: List<String>,
    private val imageGalleryInitialIndexState: MutableState<Int>
) : (String) -> Unit {

    override fun invoke(url: String) {
        val index = galleryImageUrls.indexOf(url)
        if (index >= 0) {
            imageGalleryInitialIndexState.value = index
        }
    }

}
