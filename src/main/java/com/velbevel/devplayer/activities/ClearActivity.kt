/*
 * Shows how much space the app's cache directories use, an auto-clear checkbox tied to a stored
 * preference, a clear-cache button and a list of six delete options. ClearActivityInflater, passed
 * to the base class, builds the binding. setupViews sets up all of these views, fills the list and
 * computes the size text through updateCacheSize. Picking an option comes back through
 * onOptionSelected, which asks for confirmation in a dialog. onResume loads ads into the two ad
 * containers.
 */
package com.velbevel.devplayer.activities

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import dragon.xtreamplayer.R
import items.CacheOption
import bindings.ClearBinding
import utils.AppUtils
import ui.AutoClearCheckListener
import t3.BaseActivity as BaseBindingActivity
import ui.ClearCacheClickListener
import ui.DeleteConfirmListener
import t3.IndexedClickListener
import adapters.OptionsAdapter
import w3.AppPreferences
import extensions.ClickUtils
import listeners.OptionSelectListener

class ClearActivity :
    BaseBindingActivity<ClearBinding>(ClearActivityInflater),
    OptionSelectListener {

    private val viewModel : StreamCatViewModel by viewModels()

    companion object {
        const val NO_VALUE = 0
    }

    override fun onResume() {
        super.onResume()
        // The inflater does not require rlAds2, so it may be null in the binding when it is handed
        // over here.
        loadAds(binding.rlAds, binding.rlAds2)
    }

    override fun initUi() {

    }

    override fun setupViews() {

        updateCacheSize()

        // A missing key and null preferences both give true, so auto clear starts checked by
        // default.
        val isAutoCache = AppPreferences.sharedPreferences?.getBoolean("isAutoClearCache",true) ?: true
        binding.checkboxAutoClearCache.isChecked = isAutoCache
        // The listener is attached only after isChecked is set, so the stored value does not
        // trigger it.
        binding.checkboxAutoClearCache.setOnCheckedChangeListener(AutoClearCheckListener(0))
        ClickUtils.setClickListener(binding.buttonClearCache, ClearCacheClickListener(this))

        // Top Nav
        val topNavBinding = binding.includeAppBar
        topNavBinding.apply {
            title.text = getString(R.string.delete)
            backButton.setOnClickListener(
                IndexedClickListener(
                    4,
                    this@ClearActivity
                )
            )
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        val optionsList = ArrayList<CacheOption>()
        // Ids 1 to 6 are unique, but each of movie, series and live appears twice (watch list and
        // favourites), so type alone does not identify an option.
        optionsList.add(createOption(1,"movie",getString(R.string.delete_movie_watch)))
        optionsList.add(createOption(2,"series",getString(R.string.delete_series_watch)))
        optionsList.add(createOption(3,"live",getString(R.string.delete_live_watch)))
        optionsList.add(createOption(4,"movie",getString(R.string.delete_movie_fav)))
        optionsList.add(createOption(5,"series",getString(R.string.delete_series_fav)))
        optionsList.add(createOption(6,"live",getString(R.string.delete_live_fav)))
        // The activity is passed both as context and as OptionSelectListener, so taps on a row
        // reach onOptionSelected.
        val adapter = OptionsAdapter(this, optionsList, this)
        binding.recyclerView.adapter = adapter
    }

    /**
     * Adds file.length() of the top-level entries only, and listFiles() gives null on error.
     * Integer division truncates: 3,500,000 bytes gives 3417 KB, which is at least 1024, so the
     * text shows 3 Mb. 500 bytes gives 0 KB and takes the "0 Kb" branch.
     */
    fun updateCacheSize() {
        var cacheSize: Long = 0

        // Cache Directory
        val filesInCache = cacheDir.listFiles()
        if (filesInCache != null) {
            for (file in filesInCache) {
                cacheSize += file.length()
            }
        }

        // External Cache Directory
        // External storage may be unavailable, so externalCacheDir can be null. It then adds
        // nothing to the total.
        val filesInExternalCache = externalCacheDir?.listFiles()
        if (filesInExternalCache != null) {
            for (file in filesInExternalCache) {
                cacheSize += file.length()
            }
        }

        // Convert to KB or MB
        cacheSize /= 1024  // Convert bytes to KB
        if (cacheSize > 0) {
            // If size is 1024 KB or more, convert it to MB
            val displaySize = if (cacheSize < 1024) {
                "$cacheSize Kb ${this.getString(R.string.cache_available)}"
            } else {
                (cacheSize / 1024).toString() + " Mb ${this.getString(R.string.cache_available)}"
            }
            binding.textCacheSize.text = displaySize
        } else {
            binding.textCacheSize.text = "0 Kb ${this.getString(R.string.cache_available)}"
        }
    }

    override fun onOptionSelected(optionValue: CacheOption) {
        // DeleteConfirmListener gets the chosen option and this activity. The dialog itself is
        // given an empty message.
        AppUtils.showDialog(this, message = "", confirmListener = DeleteConfirmListener(optionValue, this))
    }

    override fun releaseResources() {
    }

    private fun createOption(id: Int, type: String, label: String): CacheOption {
        val cacheOption = CacheOption()
        cacheOption.id = id
        cacheOption.type = type
        cacheOption.label = label
        return cacheOption
    }

}
