/*
 * Holds the home-screen fragments built on BaseFragment: a searchable stream list by category, the
 * Xtream login form and two parental-control screens. SearchFragment builds a new StreamAdapter
 * from StreamDatabase.getList for every query or category change. It keeps the last text and
 * category in fields so a category click or the item menu can rerun the same search. StartFragment
 * hands the form to MultiUserViewModel and moves on to the import once category data is posted.
 * The parental screens read and write ParentalControlDataBase directly, and
 * ParentalCategoryFragment records any change in a companion flag.
 */
package app.home

import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.StreamAdapter
import app.callbacks.ActionListener
import app.database.StreamDatabase
import app.util.StreamPlayer
import categories.CategoryAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import databinding.LiveStreamsBinding
import dialogs.DialogManager
import dialogs.DialogUtils
import dialogs.PopUpHelper
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.viewmodels.MultiUserViewModel
import dragon.xtreamplayer.R
import kotlinx.coroutines.launch
import ui.togglePassword
import utils.LoadingHelper
import w3.AppPreferences
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import bindings.EditProfileBinding
import com.velbevel.devplayer.activities.EditProfileInflater
import databinding.FragmentSearchBinding
import databinding.ListBinding
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.core.os.bundleOf
import helpers.SimpleAdapter
import w3.ParentalControlDataBase

/** The list of one type's categories (all, favourites, uncategorised, then the stored ones) and streams, with its search field. */
open class SearchFragment(inflate: (LayoutInflater, ViewGroup?, Boolean) -> FragmentSearchBinding = FragmentSearchBinding::inflate) :
    BaseFragment<FragmentSearchBinding>(inflate), StreamAdapter.Listener {
    var searchOpen = false
    private var category: CategoryModel? = null
    private var text = ""
    private val db = StreamDatabase()
    /**
     * Read from the arguments each time, falling back to "movie".
     */
    val type get() = arguments?.getString("type") ?: "movie"
    /**
     * Subclasses set this to true to hide the category list and show posters in a three-column
     * grid instead of rows.
     */
    open val grid = false

    override fun setupViews() = with(binding) {
        // For playlists the list holds only the stored playlists. Otherwise three fixed entries
        // come first, with ids that getList treats specially: "-1" all, "-3" favourites, "-2"
        // uncategorised. The stored categories follow.
        val categories = if (type == "playlist") db.getPlaylists() else listOf(R.string.all to "-1", R.string.favorites to "-3", R.string.uncategories to "-2")
            .map { (name, id) -> CategoryModel().apply { categoryName = getString(name); categoryId = id } } + db.getCategories(type)
        // A passed category with id "-1" is replaced by the first entry built here. For ordinary
        // types that is the local "All" entry. For playlists it is the first playlist, or null
        // when there are none.
        category = arguments?.getParcelable<CategoryModel>("model")?.takeIf { it.categoryId != "-1" } ?: categories.firstOrNull()
        recyclerViewCat.visibility = if (grid) View.GONE else View.VISIBLE
        recyclerViewCat.layoutManager = LinearLayoutManager(context)
        // A category click stores the choice and reruns the last search text against it.
        recyclerViewCat.adapter = CategoryAdapter(categories, requireContext(), type, category, object : CategoryAdapter.OnItemClickListener {
            override fun onItemClick(selected: CategoryModel) {
                category = selected
                search(text)
            }
        }, type == "series")
        recyclerView.layoutManager = if (grid) GridLayoutManager(context, 3) else LinearLayoutManager(context)
        val searchToggle = SearchToggleListener(this@SearchFragment)
        includeAppBar.ivSearch.setOnClickListener(searchToggle)
        includeAppBar.etSearchText.doAfterTextChanged { search(it.toString()) }
        (this as? LiveStreamsBinding)?.searchField?.doAfterTextChanged { search(it.toString()) }
        // Opens the search bar at start when the caller asked for it.
        if (arguments?.getBoolean("action_search") == true) searchToggle(includeAppBar.ivSearch)
        // Shows the unfiltered list of the starting category.
        search("")
    }

    /** Shows the chosen category's streams whose names hold [text], in the user's order. */
    fun search(text: String) {
        // Stored so a later category click or item-menu action reruns the same query.
        this.text = text
        val list = DialogUtils.sorted(type, db.getList(type, category?.categoryId, text))
        // A new adapter over a fresh copy is set on every call. Rows are used unless grid is on.
        binding.recyclerView.adapter = StreamAdapter(ArrayList(list), requireContext(), type, category?.categoryId, !grid, this, PopUpHelper())
        // The empty-state text is shown when the filtered list has no streams.
        binding.tvNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Passes the selected list's id, which may be a pseudo id such as "-3", not the stream's own
     * category.
     */
    override fun onItemClick(model: StreamDataModel) = StreamPlayer.open(requireActivity(), model, category?.categoryId)
    override fun onFavouriteAdded(model: StreamDataModel) {
        // Stored under the stream's own type when it has one, else under this screen's type.
        db.addFavourite(model.streamType ?: type, model)
    }
    override fun onItemMenu(model: StreamDataModel) = DialogManager().show(requireContext(), model, object : ActionListener {
        // Reruns the current search so any change made from the menu shows up.
        override fun onAction() = search(text)
    }, null)
}

/** The Xtream login form (the profile form with the URL shown): saves the profile, logs it in and goes on to the import. */
class StartFragment : BaseFragment<EditProfileBinding>({ inflater, _, _ -> EditProfileInflater(inflater) }) {
    val viewModel: MultiUserViewModel by viewModels()

    override fun setupViews() = with(binding) {
        includedButton.buttonNegative.text = getString(R.string.add_user)
        includedButton.buttonPositive.text = getString(R.string.login)
        includedButton.buttonNegative.setOnClickListener { startActivity(Intent(requireContext(), MultiUserActivity::class.java)) }
        includedButton.buttonPositive.setOnClickListener { login() }
        // Only some layouts have the eye icon, hence the safe call.
        ivEyes?.setOnClickListener { etP2.togglePassword() }
        buttonVpn.setOnClickListener { startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) }
    }

    override fun observeViewModel() {
        viewModel.showProgress.observe(viewLifecycleOwner) { if (it) LoadingHelper.show(requireContext()) else LoadingHelper.hide() }
        // Any value posted here counts as a successful login: the flag is saved and ImportActivity
        // starts as a new task, clearing the back stack, before this activity finishes.
        viewModel.importLiveCategoryLiveData.observe(viewLifecycleOwner) {
            AppPreferences.putBoolean("userLogin", true)
            startActivity(Intent(requireContext(), ImportActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            requireActivity().finish()
        }
    }

    /** Name, username, password and URL are required (the first empty one is shown and shaken); a URL with a space is refused. */
    private fun login() = with(binding) {
        // The fields are checked in the order name, username, password, URL, and only the first
        // empty one is flagged. Trimming every character up to a space also removes control
        // characters.
        val empty = listOf(etName, etP1, etP2, etP3).firstOrNull { it.text.toString().trim { c -> c <= ' ' }.isEmpty() }
        val url = etP3.text.toString().trim()
        when {
            empty != null -> {
                empty.error = getString(R.string.required)
                empty.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.shake))
                empty.requestFocus()
            }
            // Only inner spaces can remain after trim, and they block the login.
            url.contains(" ") -> Toast.makeText(requireContext(), R.string.remove_white_space, Toast.LENGTH_LONG).show()
            else -> {
                val model = MultiUserDBModel().apply {
                    name = etName.text.toString().trim()
                    p1 = etP1.text.toString().trim()
                    p2 = etP2.text.toString().trim()
                    p3 = if (url.startsWith("http", true)) url else "http://$url"
                    type = "xtream code api"
                }
                // Runs in the view model's scope, so the save continues even if this fragment's
                // view goes away.
                viewModel.viewModelScope.launch { viewModel.saveMultiUser(model, isShowDialog = true, isInsert = true) }
            }
        }
    }
}

/** The categories of one type, checked when locked; a click locks or unlocks one. */
class ParentalCategoryFragment : BaseFragment<ListBinding>(ListBinding::inflate) {
    override fun setupViews() {
        // Fails at once if the fragment was not created with a "type" argument, as newInstance
        // does.
        val type = requireArguments().getString("type")!!
        val db = ParentalControlDataBase()
        binding.root.layoutManager = LinearLayoutManager(context)
        binding.root.adapter = SimpleAdapter(StreamDatabase().getCategories(type), android.R.layout.simple_list_item_multiple_choice) { view, category, _ ->
            (view as CheckedTextView).apply {
                text = category.categoryName
                // Locked state is read from the database each time a row is bound.
                isChecked = db.isRestricted(type, category.categoryId)
                setOnClickListener {
                    // The row is toggled first, so the new checked state is what gets saved.
                    toggle()
                    db.setRestricted(type, category.categoryId!!, isChecked)
                    // Tells the opener that at least one category changed since newInstance.
                    finishWithResult = true
                }
            }
        }
    }

    companion object {
        /**
         * One flag shared by every instance, reset by each newInstance call.
         */
        var finishWithResult = false
        fun newInstance(type: String) = ParentalCategoryFragment().apply { arguments = bundleOf("type" to type); finishWithResult = false }
    }
}

/** Changes the PIN: the current one must match and the new one have 4 digits or more. */
class ParentalUpdateFragment : BaseFragment<ViewBinding>({ inflater, parent, _ -> inflater.inflate(R.layout.fragment_parental_update, parent, false).let { ViewBinding { it } } }) {
    // The binding's root is the inflated layout itself, so views are looked up by id from it.
    override fun setupViews() = with(binding.root) {
        findViewById<View>(R.id.btnUpdatePin).setOnClickListener {
            val db = ParentalControlDataBase()
            val pin = findViewById<EditText>(R.id.etNewPin).text.toString()
            // The old PIN is checked first, so a wrong old PIN is reported even when the new one
            // is too short. Length is the only rule on the new PIN: with a matching old PIN, "123"
            // shows set_pin and nothing is saved.
            val message = when {
                findViewById<EditText>(R.id.etOldPin).text.toString() != db.getPin() -> R.string.wrong_pin
                pin.length < 4 -> R.string.set_pin
                else -> R.string.pin_changed.also { db.setPin(pin) }
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
