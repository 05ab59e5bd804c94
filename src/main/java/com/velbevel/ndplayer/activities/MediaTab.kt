package com.velbevel.ndplayer.activities

/** The selected local-media tab: 0 video, 1 audio. */
object MediaTab {
    var selected = 0
}
