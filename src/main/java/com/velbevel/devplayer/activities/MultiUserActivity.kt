/*
 * Lists saved profiles and lets the user open, edit or delete them, then hands off to an import
 * screen once a profile has loaded. setupAppBar starts the first load through the view model, and
 * the profileAddLiveData observer rebuilds the adapter and switches between list and empty view.
 * Selecting a profile asks the view model to load it. The import LiveData observers then replace
 * this task with ImportActivity or ImportM3uActivity. Editing goes through addProfileLauncher,
 * whose result is handled by ActivityResultHandler.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.viewmodels.MultiUserViewModel
import dragon.xtreamplayer.R
import s3.ActivityMultiUserBinding
import utils.AppUtils
import utils.DeviceUtils
import dialogs.DialogManager
import t3.ActionClickListener
import t3.ActivityResultHandler
import t3.ButtonClickListener
import t3.IndexedClickListener
import t3.BaseActivity as MultiUserBaseActivity
import u3.MultiUserAdapter
import w3.AppPreferences
import z3.DialogCallback
import z3.MultiUserClickListener

class MultiUserActivity :
    MultiUserBaseActivity<ActivityMultiUserBinding>(ActivityMultiUserBinding::inflate),
    MultiUserClickListener {

    val viewModel: MultiUserViewModel by viewModels()
    var adapter: MultiUserAdapter? = null
    /**
     * Replaced whole on each profileAddLiveData emission rather than edited in place.
     */
    var models = ArrayList<MultiUserDBModel>()

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED, and registering later throws.
     */
    val addProfileLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultHandler(0, this)
        )

    override fun initViews() {
        binding.apply {
            // Grid on TV and tablet, plain list otherwise
            recyclerView.layoutManager = if (DeviceUtils.isTv(this@MultiUserActivity) ||
                DeviceUtils.isTablet(this@MultiUserActivity)
            ) {
                // Two columns, so two profiles share each row.
                GridLayoutManager(this@MultiUserActivity, 2)
            } else {
                LinearLayoutManager(this@MultiUserActivity, LinearLayoutManager.VERTICAL, false)
            }
            addUserView.setOnClickListener(ButtonClickListener(4, this@MultiUserActivity))
            includeAppBar.clAdd.setOnClickListener(ActionClickListener(5, this@MultiUserActivity))
            restoreBackupView.setOnClickListener(IndexedClickListener(5, this@MultiUserActivity))
            restoreBackupView.visibility = View.VISIBLE
        }
    }

    override fun onEditProfile(model: MultiUserDBModel) {
        val intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("model", model)
        addProfileLauncher.launch(intent)
    }

    override fun onProfileSelected(model: MultiUserDBModel) {
        // Exact string match: any other type value, including one that differs only in case, goes
        // to loadProfile.
        if (model.type == "xtream code m3u") {
            viewModel.loadProfileXtream(model, false, false)
        } else {
            viewModel.loadProfile(model, false)
        }
    }

    /**
     * The id may be null and is passed to deleteUser unchanged.
     */
    override fun onDeleteProfile(id: String?) {
        AppUtils.showConfirmationDialog(
            this,
            resources.getString(R.string.confirmation),
            resources.getString(R.string.profile_delete_confirmation),
            object : DialogCallback {
                override fun onConfirm() {
                    viewModel.deleteUser(id)
                    // Reloads so that profileAddLiveData emits again and the list is rebuilt
                    // without the deleted profile.
                    loadProfiles()
                }

                override fun onCancel() {
                }
            }
        )

    }

    override fun observeViewModel() {
        viewModel.apply {
            profileAddLiveData.observe(this@MultiUserActivity) {
                models = it
                // A new adapter on every emission, so the list starts again from the top after
                // each reload.
                adapter = MultiUserAdapter(this@MultiUserActivity, this@MultiUserActivity, models)
                binding.recyclerView.adapter = adapter
                if (models.isNotEmpty()) {
                    binding.emptyView.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                } else {
                    binding.emptyView.visibility = View.VISIBLE
                    // With no profiles, focus moves to the add button so a D-pad user lands on it,
                    // and pressing up goes to ivAdd.
                    binding.addUserView.apply {
                        requestFocus()
                        requestFocusFromTouch()
                        nextFocusUpId = R.id.ivAdd
                    }
                    binding.recyclerView.visibility = View.GONE
                }
            }

            showProgress.observe(this@MultiUserActivity) {
                if (it) {
                    DialogManager.showProgress(this@MultiUserActivity)
                } else {
                    DialogManager.hideProgress()
                }
            }

            importLiveCategoryLiveData.observe(this@MultiUserActivity) {
                DialogManager.hideProgress()
                // If the editor is null, the userLogin flag is silently not written.
                AppPreferences.editor?.apply {
                    putBoolean("userLogin", true)
                    apply()
                }
                val intent = Intent(this@MultiUserActivity, ImportActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the back stack, so back from the import screen
                // cannot return here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }

            importM3uCategoryLiveData.observe(this@MultiUserActivity) {
                val intent = Intent(this@MultiUserActivity, ImportM3uActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }
    }

    override fun setupAppBar() {
        binding.includeAppBar.apply {
            imgMenu.visibility = View.INVISIBLE
            imgMenu.isFocusable = false

            txtTitle.text = getString(R.string.profile)
            textAdd.text = getString(R.string.add_user)
            clAdd.visibility = View.VISIBLE
        }
        // First load of the profile list; the result arrives through the profileAddLiveData
        // observer.
        loadProfiles()
    }

    fun loadProfiles() {
        viewModel.loadProfiles()
    }

    override fun onBackPressed() {
        // Back shows the exit dialog instead of closing this screen.
        AppUtils.showExitDialog(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Off TV the activity is rebuilt on each configuration change, so initViews picks the grid
        // or list layout again for the new configuration.
        if (!DeviceUtils.isTv(this)) {
            recreate()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!DeviceUtils.isTv(this)) {
            try {
                window?.navigationBarColor = DeviceUtils.getNavigationBarColor(this)
            } catch (e: Exception) {
                // A failure to set the bar colour is only logged, and the screen carries on.
                e.printStackTrace()
            }
        }
    }
}
