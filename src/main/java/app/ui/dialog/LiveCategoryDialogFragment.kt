/*
 * Shows live categories and their channels side by side in a full-screen, transparent, undimmed
 * dialog. All selection state (categories, streams, category, streamData) lives in fields reached
 * through BasePlayerActivity, not in the fragment. loadCategories asks StreamCatViewModel for
 * categories, and their observer calls selectCurrentCategory. That finds the current stream's
 * category, builds the category list, and then fetches streams or reuses cached ones. Tapping a
 * category stores it and reloads streams, whose observer rebuilds the stream list. Choosing a
 * stream writes it back, notifies the host through RefreshListener and dismisses.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import categories.CategoryAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.players.exo.BasePlayerActivity
import com.velbevel.devplayer.players.exo.StreamLiveExoIJKPlayerActivity
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import databinding.LiveCatDialogeFragmentBinding
import utils.isTv
import dragon.xtreamplayer.R
import listeners.StreamSelectListener
import dialogs.PopUpHelper
import app.adapters.StreamAdapter
import extensions.show as visible

class LiveCategoryDialogFragment : BaseDialogFragment<LiveCatDialogeFragmentBinding>(LiveCatDialogInflater) {
    /**
     * Set only in onAttach, when the host is StreamLiveExoIJKPlayerActivity; otherwise it stays
     * null.
     */
    private var listener: RefreshListener? = null
    var popUpHelper = PopUpHelper()
    private var savedPosition = 0
    /**
     * Lazy because getString needs the fragment attached; both labels go to fetchCategories on
     * each load.
     */
    private val unCategoryText by lazy { getString(R.string.uncategories) }
    private val favouriteText by lazy { getString(R.string.favorites) }
    private val viewModel: StreamCatViewModel by viewModels()

    private var categoryAdapter: CategoryAdapter? = null
    private var streamAdapter: StreamAdapter? = null


    override fun observeData() {
        // A null list is stored as an empty one, so the index loops and isEmpty checks later never
        // see null; the list must be stored before selectCurrentCategory reads it.
        viewModel.categoryList.observe(this) {
            if (it != null) {
                BasePlayerActivity.categories = it
            } else {
                BasePlayerActivity.categories = arrayListOf()
            }
            selectCurrentCategory()
            binding!!.includeProgressBar.progressLayout.visibility = View.GONE
        }


        // Streams are stored before setupStreamList, which builds its adapter from
        // BasePlayerActivity.streams.
        viewModel.streamList.observe(this) {
            if (it != null) {
                BasePlayerActivity.streams = it
            } else {
                BasePlayerActivity.streams = arrayListOf()
            }
            binding!!.includeProgressBar.progressLayout.visibility = View.GONE
            setupStreamList()
        }
    }

    override fun loadCategories() {
        binding!!.includeProgressBar.progressLayout.visibility = View.VISIBLE
        viewModel.fetchCategories(unCategoryText, favouriteText)
    }


    fun loadStreamsForCategory() {
        binding!!.includeProgressBar.progressLayout.visibility = View.VISIBLE
        // Uses the selected category's ID, or null when none is selected; results arrive through
        // the streamList observer.
        viewModel.loadStreams("live", BasePlayerActivity.category?.categoryId, "live", false)
    }

    fun selectCurrentCategory() {
        try {
            // A category ID of "-3" skips the lookup and simply scrolls the category list to the
            // top.
            if (BasePlayerActivity.category?.categoryId == "-3") binding!!.recyclerViewCat.scrollToPosition(0)
            else {
                // The first category whose ID matches the current stream's category becomes the
                // selection; for example, a match at index 4 marks that entry selected and scrolls
                // to position 4. Here streamData must be non-null, or the !! throws into the catch
                // below and neither list is built.
                for (index in BasePlayerActivity.categories.indices) {
                    if (BasePlayerActivity.categories[index].categoryId == (BasePlayerActivity.streamData!!.categoryId ?: 0)) {
                        BasePlayerActivity.category = BasePlayerActivity.categories[index]
                        BasePlayerActivity.category?.isSelected = true
                        binding!!.recyclerViewCat.scrollToPosition(index)
                        break
                    }
                }
            }
            // Runs after the lookup so the adapter receives the updated selected category.
            setupCategoryList()
            // Streams are fetched only when none are cached; otherwise the cached list is shown
            // again without a network load.
            if (BasePlayerActivity.streams.isEmpty()) loadStreamsForCategory()
            else {
                binding!!.includeProgressBar.progressLayout.visible(true)
                setupStreamList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun setupStreamList() {
        binding!!.apply {
            // Every call creates a fresh layout manager and adapter from the current shared state,
            // so it is safe to call again after each load.
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            streamAdapter = StreamAdapter(
                requireContext(),
                BasePlayerActivity.streams,
                BasePlayerActivity.streamData,
                BasePlayerActivity.category,
                true,
                popUpHelper,
                object : StreamSelectListener {
                    override fun onSelectionChanged(
                        streamData: StreamDataModel?,
                        category: CategoryModel?,
                        list: ArrayList<StreamDataModel>,
                        isCancel: Boolean,
                    ) {
                        // A cancelled selection leaves the shared state alone, but the dialog is
                        // dismissed either way; isAdded stops the host from being notified after
                        // detach.
                        if (!isCancel) {
                            BasePlayerActivity.streamData = streamData
                            // A null category keeps the previously selected one.
                            category?.let {
                                BasePlayerActivity.category = it
                            }
                            BasePlayerActivity.streams = list
                            if (isAdded) listener?.onDataChanged()
                        }
                        dismiss()
                    }

                    override fun onCancel() {}

                }
            )
            recyclerView.adapter = streamAdapter
            // Scrolls to the stream currently playing; streamData!! throws if there are streams
            // but no current stream.
            for (i in BasePlayerActivity.streams.indices) {
                if (BasePlayerActivity.streamData!!.streamId == BasePlayerActivity.streams[i].streamId) {
                    recyclerView.scrollToPosition(i)
                    break
                }
            }
        }
    }

    fun setupCategoryList() {
        binding!!.recyclerViewCat.layoutManager = LinearLayoutManager(context)
        categoryAdapter = CategoryAdapter(
            categories = BasePlayerActivity.categories,
            context = requireContext(),
            "live",
            selectedCategory = BasePlayerActivity.category,
            listener = object : CategoryAdapter.OnItemClickListener {
                // Only the shared category changes here; the stream list is rebuilt once the
                // streamList observer fires.
                override fun onItemClick(selected: CategoryModel) {
                    BasePlayerActivity.category = selected
                    loadStreamsForCategory()
                }

            },
            isSeries = false
        )
        binding!!.recyclerViewCat.adapter = categoryAdapter
        // Matching is by categoryId, so an equal entry from a freshly fetched list is still found.
        for (i in 0 until BasePlayerActivity.categories.size) {
            if (BasePlayerActivity.category?.categoryId == BasePlayerActivity.categories[i].categoryId) {
                binding!!.recyclerViewCat.scrollToPosition(i)
                break
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Assigning context to listener compiles only because StreamLiveExoIJKPlayerActivity
            // implements RefreshListener; other hosts get no listener.
            if (context is StreamLiveExoIJKPlayerActivity) {
                listener = context
            }
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement LogoutUser")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Stores the current stream and category under the keys "model" and "category";
            // failures are printed and ignored.
            outState.putParcelable("model", BasePlayerActivity.streamData)
            outState.putParcelable("category", BasePlayerActivity.category)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStart() {
        super.onStart()
        // Sized in onStart, once the dialog window exists, so it fills the screen in both
        // directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogAnimationLeftToRight)

        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true) // Allow canceling the dialog

        dialog.window?.apply {
            // On non-TV devices the window takes no key focus; on TV the flag is left off so D-pad
            // keys reach the lists.
            if (!context.isTv()) setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            attributes?.windowAnimations = R.style.DialogAnimationLeftToRight
            // The transparent background, the cleared dim flag and a zero dim amount keep the
            // screen behind fully visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.0f)


        }
        return dialog
    }

    override fun setupListeners() {
        binding!!.apply {
            // ivPrev and endLayout close the dialog, while ivNext only notifies the host and
            // leaves the dialog open.
            ivPrev.setOnClickListener { dismiss() }
            // Needs listener to have been set in onAttach, or the !! throws on click.
            ivNext.setOnClickListener { listener!!.onDataChanged() }
            endLayout.setOnClickListener { dismiss() }
            ivBack.also { btn ->
                btn.setOnClickListener {
                }
                // ivBack takes initial focus so D-pad navigation starts there.
                btn.requestFocus()
            }
        }

    }


    /**
     * The host implements this; onDataChanged fires after a stream is chosen and when ivNext is
     * pressed.
     */
    interface RefreshListener {
        fun onDataChanged()
    }

    companion object {
        const val NO_POSITION = 0
    }
}
