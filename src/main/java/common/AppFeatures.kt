package common

import android.os.Environment

object AppFeatures {
    /** Downloads need mounted storage. */
    fun isEnabled() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}
