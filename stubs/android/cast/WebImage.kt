// Stand-in for the Google Play services web image.
package com.google.android.gms.common.images

import android.net.Uri

class WebImage(val url: Uri)
