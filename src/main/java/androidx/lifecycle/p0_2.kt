@file:JvmName("p0_2")

package androidx.lifecycle

import android.view.View
import dragon.xtreamplayer.R

/** Set the [LifecycleOwner] associated with the given [View] subtree. */
fun View.a(owner: LifecycleOwner?) {
    // Stored as a view tag, so passing null clears the owner.
    setTag(R.id.view_tree_lifecycle_owner, owner)
}
