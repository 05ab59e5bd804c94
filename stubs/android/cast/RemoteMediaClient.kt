// Stand-in for the Cast remote media client: keeps what was loaded, which is what the device plays.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaInfo

class RemoteMediaClient {
    var mediaInfo: MediaInfo? = null
        private set

    fun load(info: MediaInfo) {
        mediaInfo = info
    }
}
