/*
 * Inflates the live category dialog layout and checks that all of its required child views are
 * present before building the binding the dialog fragment uses. Inflation happens unattached, and
 * the root is added to the parent only when asked. Each child is then found by ID, and a missing
 * one throws a NullPointerException carrying its resource name. Eight views are kept in the
 * binding: the root, endLayout, the wrapped progress bar, the three arrow images and both recycler
 * views. The rest of the lookups only prove that the layout contains those views.
 * LiveCategoryDialogFragment passes this object to BaseDialogFragment as its inflate function.
 */
package app.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.LiveCatDialogeFragmentBinding
import databinding.ProgressBarBinding2

object LiveCatDialogInflater :
    ((LayoutInflater, ViewGroup?, Boolean) -> LiveCatDialogeFragmentBinding) {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean,
    ): LiveCatDialogeFragmentBinding {
        // Inflated without attaching, so parent only provides layout params. Attaching is done below
        // when attachToParent is true.
        val root =
            inflater.inflate(
                dragon.xtreamplayer.R.layout.live_cat_dialoge_fragment,
                parent,
                false,
            )
        // If attachToParent is true, parent must be non-null, otherwise the !! throws.
        if (attachToParent) {
            parent!!.addView(root)
        }
        // Typed as a plain View because the fragment only gives it a click listener, so its
        // concrete class doesn't matter.
        val endLayout =
            ViewBindings.findChildViewById<View>(
                root,
                dragon.xtreamplayer.R.id.endLayout,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.endLayout)
        // The included progress-bar layout is looked up under the include's own ID, which its root
        // LinearLayout takes over.
        val includeProgressBarRoot =
            ViewBindings.findChildViewById<LinearLayout>(
                root,
                dragon.xtreamplayer.R.id.includeProgressBar,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.includeProgressBar)
        // The same LinearLayout is given for both arguments of ProgressBarBinding2, since the
        // include's root is the only view built from it here.
        val includeProgressBar = ProgressBarBinding2(includeProgressBarRoot, includeProgressBarRoot)
        val ivBack =
            ViewBindings.findChildViewById<ImageView>(
                root,
                dragon.xtreamplayer.R.id.ivBack,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.ivBack)
        val ivNext =
            ViewBindings.findChildViewById<ImageView>(
                root,
                dragon.xtreamplayer.R.id.ivNext,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.ivNext)
        val ivPrev =
            ViewBindings.findChildViewById<ImageView>(
                root,
                dragon.xtreamplayer.R.id.ivPrev,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.ivPrev)
        // From here to the return, layoutChannelList, ll_cat, startLayout, tvTitle and viewLine
        // are only verified to exist; none of them is stored in the binding.
        ViewBindings.findChildViewById<LinearLayout>(
            root,
            dragon.xtreamplayer.R.id.layoutChannelList,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.layoutChannelList)
        ViewBindings.findChildViewById<LinearLayout>(
            root,
            dragon.xtreamplayer.R.id.ll_cat,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.ll_cat)
        val recyclerView =
            ViewBindings.findChildViewById<RecyclerView>(
                root,
                dragon.xtreamplayer.R.id.recyclerView,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.recyclerView)
        val recyclerViewCat =
            ViewBindings.findChildViewById<RecyclerView>(
                root,
                dragon.xtreamplayer.R.id.recyclerViewCat,
            ) ?: throw root.missingView(dragon.xtreamplayer.R.id.recyclerViewCat)
        ViewBindings.findChildViewById<ConstraintLayout>(
            root,
            dragon.xtreamplayer.R.id.startLayout,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.startLayout)
        ViewBindings.findChildViewById<TextView>(
            root,
            dragon.xtreamplayer.R.id.tvTitle,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.tvTitle)
        ViewBindings.findChildViewById<View>(
            root,
            dragon.xtreamplayer.R.id.viewLine,
        ) ?: throw root.missingView(dragon.xtreamplayer.R.id.viewLine)
        // The root must be a ConstraintLayout or this cast throws ClassCastException.
        return LiveCatDialogeFragmentBinding(root as ConstraintLayout, endLayout, includeProgressBar, ivBack, ivNext, ivPrev, recyclerView, recyclerViewCat)
    }

    /**
     * Private to this object, so the same helper in AutoPlayDialogInflater doesn't clash with it;
     * getResourceName throws if the ID is unknown.
     */
    private fun View.missingView(
        id: Int,
    ): NullPointerException {
        val name = this.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: $name")
    }
}
