package app.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import bindings.EditProfileBinding
import com.velbevel.devplayer.activities.EditProfileInflater
import databinding.FragmentSearchBinding

/** The list of one type's categories and streams, with its search field. */
open class SearchFragment(inflate: (LayoutInflater, ViewGroup?, Boolean) -> FragmentSearchBinding = FragmentSearchBinding::inflate) :
    BaseFragment<FragmentSearchBinding>(inflate) {
    var searchOpen = false

    fun search(text: String): Unit = TODO("[browse]")
}

/** The Xtream login form (the profile form with the URL shown). */
class StartFragment : BaseFragment<EditProfileBinding>({ inflater, _, _ -> EditProfileInflater(inflater) }) {
    override fun setupViews(): Unit = TODO("[login]")
}

class ParentalCategoryFragment : BaseFragment<ViewBinding>({ _, _, _ -> TODO("[settings]") }) {
    companion object {
        var finishWithResult = false
        fun newInstance(type: String) = ParentalCategoryFragment()
    }
}

class ParentalUpdateFragment : BaseFragment<ViewBinding>({ _, _, _ -> TODO("[settings]") })
