/*
 * Turns a tapped image URL into its list position and stores it as the gallery's start index.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState

private class GalleryImageClickHandler(
    private val galleryImageUrls: List<String>,
    private val imageGalleryInitialIndex: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        val index = galleryImageUrls.indexOf(url)
        // indexOf returns -1 for a URL not in the list, which leaves the stored index as it was.
        if (index >= 0) {
            imageGalleryInitialIndex.value = index
        }
    }
}
