// Stand-in for the Google Cast media classes: what is sent to the device.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

class MediaMetadata(val mediaType: Int) {
    private val values = mutableMapOf<String, String>()
    val images = mutableListOf<WebImage>()

    /**
     * Stores any key as a string; the Cast library's version throws IllegalArgumentException when
     * a predefined key holds another type.
     */
    fun putString(key: String, value: String) {
        values[key] = value
    }

    fun getString(key: String) = values[key]

    fun addImage(image: WebImage) {
        images += image
    }

    companion object {
        const val MEDIA_TYPE_MOVIE = 1
        const val MEDIA_TYPE_TV_SHOW = 2
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
    }
}

class MediaInfo private constructor(val contentId: String) {
    var streamType = STREAM_TYPE_BUFFERED
        private set
    var contentType: String? = null
        private set
    var metadata: MediaMetadata? = null
        private set

    class Builder(contentId: String) {
        private val info = MediaInfo(contentId)

        fun setStreamType(type: Int) = apply { info.streamType = type }

        fun setContentType(type: String) = apply { info.contentType = type }

        fun setMetadata(metadata: MediaMetadata) = apply { info.metadata = metadata }

        fun build() = info
    }

    companion object {
        const val STREAM_TYPE_BUFFERED = 1
    }
}
