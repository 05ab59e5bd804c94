package com.velbevel.devplayer.activities

import android.view.View
import androidx.activity.viewModels
import t3.ActionClickListener
import t3.ActivityClickListener
import base.BackClickListener
import t3.BaseActivity
import t3.IndexedClickListener
import base.UpdateCheckRunnable
import com.velbevel.devplayer.viewmodels.AppUpdateViewModel
import databinding.ActivityAppUpdateBinding
import dragon.xtreamplayer.R
import interfaces.UpdateListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import utils.AppInfoProvider
import utils.ButtonFocusListener
import utils.UpdateObserver
import utils.UpdateSource

/**
 * Activity responsible for checking whether a newer application version is available.
 *
 * UI Components:
 *  - Buttons to back out or check for updates
 *  - Loading spinner shown during update checks
 */
class AppUpdateActivity :
    BaseActivity<ActivityAppUpdateBinding>(ActivityAppUpdateBinding::inflate), UpdateListener {

    // region Variables

    var fromDashboard = false

    /**
     * Currently unused.
     */
    private val viewModel: AppUpdateViewModel by viewModels()

    // endregion

    // region Life Cycle Methods

    /**
     * Updates advertisement visibility and app metadata
     * every time the screen becomes visible.
     */
    override fun onResume() {
        super.onResume()

        binding.includeAppBar.apply {
            // These binding fields are nullable, so the text is set only when the layout in use
            // has the view.
            tvVersionName?.text = AppInfoProvider.getVersionName()
            tvPublishDate?.text = AppInfoProvider.getPublishDate()
        }

        loadAds(binding.rlAds, binding.rlAds2)
    }

    // endregion

    // region Override Methods

    /**
     * Sets up the UI:
     *  - Configure toolbar, button labels, listeners, and focus behavior
     *  - Show the initial update state
     */
    override fun setupViews() {
        binding.includeAppBar.apply {
            tvToolbarTitle.text = getString(R.string.check_update)
            ivBack.setOnClickListener(IndexedClickListener(2, this@AppUpdateActivity))
        }
        // Replaces the listener set just above, because a view keeps only its last click listener;
        // ActionClickListener is what handles the back icon.
        binding.includeAppBar.ivBack.setOnClickListener(ActionClickListener(3, this))

        binding.includeButton.apply {
            // Set button labels
            btnBack.text = getString(R.string.back)
            btnAction.text = getString(R.string.check_update)

            // Click listeners
            btnAction.setOnClickListener(ActivityClickListener(3, this@AppUpdateActivity))

            btnBack.setOnClickListener(BackClickListener(3, this@AppUpdateActivity))

            // Focus effects for remote navigation
            btnAction.setOnFocusChangeListener(ButtonFocusListener(btnAction, this@AppUpdateActivity, false))
            btnBack.setOnFocusChangeListener(ButtonFocusListener(btnBack, this@AppUpdateActivity, false))
        }

        // Shows the no-update state until the check result arrives.
        runOnUiThread(UpdateCheckRunnable(this, false, "1.5"))
    }

    /**
     * No ViewModel/LiveData setup required here.
     */
    override fun setupObservers() { }

    /**
     * Starts the update check when the screen opens.
     */
    override fun setupContent() {
        checkForUpdate()
    }

    // endregion

    // region Update Methods

    /**
     * Listener callback triggered when version check completes.
     *
     * @param version        Version name passed on to the UI.
     * @param newVersionAvail Whether an update is available.
     */
    override fun onVersionChecked(
        version: String,
        newVersionAvail: Boolean
    ) {
        runOnUiThread(UpdateCheckRunnable(this, newVersionAvail, version))
        // The spinner shown by checkForUpdate is hidden only here, once a result comes back.
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Performs the version check on a background thread
     * and returns the result to the main thread via callback.
     */
    fun checkForUpdate() {
        binding.progressBar.visibility = View.VISIBLE
        // UpdateSource runs on an io thread, and the result is delivered on the main thread so the
        // observer can touch views.
        Observable.fromCallable(UpdateSource())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateObserver(this))
    }

    // endregion
}
