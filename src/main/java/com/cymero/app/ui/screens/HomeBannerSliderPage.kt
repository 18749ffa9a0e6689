/*
 * Renders one page of a banner pager: the page index picks a HomeBanner from the list, whose image
 * is loaded with Coil and cropped to fill the page, and a tap passes that banner's link to the
 * caller's callback.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.cymero.app.data.model.HomeBanner

internal class HomeBannerSliderPage(
    private val banners: List<HomeBanner>,
    private val onOpenLink: (String) -> Unit
) {
    @Composable
        fun PagerScope.Content(page: Int) {
        // The page must be a valid index into banners; an index past the end throws, so the
        // pager's page count has to match banners.size.
        val banner = banners[page]
        AsyncImage(
            model = banner.imageUrl,
            contentDescription = banner.title,
            modifier = Modifier
                .fillMaxSize()
                .then(
                    // Only banners with a link react to taps
                    if (banner.linkUrl.isNotBlank()) {
                        Modifier.clickable { onOpenLink(banner.linkUrl) }
                    } else {
                        Modifier
                    }
                ),
            contentScale = ContentScale.Crop
        )
    }
}
