/*
 * Inflates the auto-play dialog layout, attaches it to the parent only on request, and looks up
 * every required child view by ID. Each lookup throws a NullPointerException naming the missing
 * resource, so a layout without any one of these views fails at inflation. That includes views
 * whose results are thrown away. Only the root, the FabButton, its LinearLayout container, the
 * backdrop image and the title reach the binding. Because the object is itself a (LayoutInflater,
 * ViewGroup?, Boolean) function, it can be passed wherever such an inflate factory is expected.
 */
package app.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.velbevel.devplayer.utils.fabbutton.FabButton
import databinding.AutoPlayDialogLayoutBinding

object AutoPlayDialogInflater :
    ((LayoutInflater, ViewGroup?, Boolean) -> AutoPlayDialogLayoutBinding) {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean,
    ): AutoPlayDialogLayoutBinding {
        // Inflated with attachToRoot false, so parent only supplies layout params. Whether the view is
        // attached is decided by attachToParent below.
        val root =
            inflater.inflate(
                dragon.xtreamplayer.R.layout.auto_play_dialog_layout,
                parent,
                false,
            )
        // If attachToParent is true, parent must be non-null, otherwise the !! throws.
        if (attachToParent) {
            parent!!.addView(root)
        }
        // The result is discarded; this call only checks that cancelAutoPlay exists and throws if
        // it doesn't.
        ViewBindings.findChildViewById<TextView>(
            root,
            dragon.xtreamplayer.R.id.cancelAutoPlay,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.cancelAutoPlay)
        val fabButton =
            ViewBindings.findChildViewById<FabButton>(
                root,
                dragon.xtreamplayer.R.id.fabButton,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.fabButton)
        val llFabContainer =
            ViewBindings.findChildViewById<LinearLayout>(
                root,
                dragon.xtreamplayer.R.id.fabParentView,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.fabParentView)
        val ivBackdrop =
            ViewBindings.findChildViewById<ImageView>(
                root,
                dragon.xtreamplayer.R.id.ivBackdrop,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.ivBackdrop)
        // These three lookups, for iv_next_episode, rl_next_episode and tvDescription, are also
        // presence checks only, so none of those views is reachable through the binding.
        ViewBindings.findChildViewById<ImageView>(
            root,
            dragon.xtreamplayer.R.id.iv_next_episode,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.iv_next_episode)
        ViewBindings.findChildViewById<LinearLayout>(
            root,
            dragon.xtreamplayer.R.id.rl_next_episode,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.rl_next_episode)
        ViewBindings.findChildViewById<TextView>(
            root,
            dragon.xtreamplayer.R.id.tvDescription,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.tvDescription)
        val tvTitle =
            ViewBindings.findChildViewById<TextView>(
                root,
                dragon.xtreamplayer.R.id.tvTitle,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.tvTitle)
        // The cast requires the layout's top element to be a ConstraintLayout; any other root type
        // fails here with a ClassCastException.
        return AutoPlayDialogLayoutBinding(root as ConstraintLayout, fabButton, llFabContainer, ivBackdrop, tvTitle)
    }

    /**
     * The ID is turned into its full resource name for the message, and getResourceName itself
     * throws Resources.NotFoundException for an ID these resources don't know.
     */
    private fun View.missingView(
        id: Int,
    ): NullPointerException {
        val name = this.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: $name")
    }
}
