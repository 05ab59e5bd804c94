/*
 * Hand-made view bindings, each holding the views of one layout found by id and exposing the root
 * through ViewBinding. AppBarBinding and ButtonBarBinding build themselves from an already
 * inflated view with bind. ClearBinding and EditProfileBinding are built through their
 * constructors. Nested layouts appear as their own binding objects, such as the app bar inside
 * ClearBinding and the button bar inside EditProfileBinding.
 */
package bindings

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputLayout
import dragon.xtreamplayer.R

/**
 * Typed findViewById on the receiver. The view class is inferred from the parameter each call
 * fills, so no casts are written at the call sites.
 */
private fun <T : View> View.v(id: Int): T = findViewById(id)

class AppBarBinding(
    @JvmField val root: View, val title: TextView, val backButton: View, val actionView: View, val helpButton: View
) : ViewBinding {
    // @JvmField lets Java code read root as a field, while getRoot serves callers that go through
    // ViewBinding.
    override fun getRoot() = root

    companion object {
        /**
         * The given view's subtree must contain all four ids: title, backButton, actionView and
         * helpButton.
         */
        fun bind(v: View) = AppBarBinding(v, v.v(R.id.title), v.v(R.id.backButton), v.v(R.id.actionView), v.v(R.id.helpButton))
    }
}

/**
 * The two-button bar also used inside EditProfileBinding as includedButton.
 */
class ButtonBarBinding(@JvmField val root: View, val buttonNegative: Button, val buttonPositive: Button) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = ButtonBarBinding(v, v.v(R.id.buttonNegative), v.v(R.id.buttonPositive))
    }
}

/**
 * rlAds2 is the only nullable view here, so code using it must allow it to be absent.
 */
class ClearBinding(
    @JvmField val root: ConstraintLayout, val buttonClearCache: TextView, val checkboxAutoClearCache: CheckBox,
    val includeAppBar: AppBarBinding, val recyclerView: RecyclerView, val rlAds: RelativeLayout,
    val rlAds2: RelativeLayout?, val textCacheSize: TextView
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * The input layouts, ivEyes and textUrl are nullable and must be checked before use. The three
 * edit fields, the name field and layoutP2 are always present.
 */
class EditProfileBinding(
    @JvmField val root: ScrollView, val buttonVpn: Button, val etName: EditText, val etP1: EditText,
    val etP2: EditText, val etP3: EditText, val includedButton: ButtonBarBinding, val inputLayoutP1: TextInputLayout?,
    val inputLayoutP3: TextInputLayout?, val ivEyes: ImageView?, val layoutP2: RelativeLayout, val textUrl: TextView?
) : ViewBinding {
    override fun getRoot() = root
}
