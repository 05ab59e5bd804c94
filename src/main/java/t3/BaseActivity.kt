/*
 * Base activities for screens driven by a view binding. onCreate inflates the binding through the
 * constructor's factory, installs its root as content, then calls a fixed chain of empty hooks
 * that subclasses override. The start, stop and destroy callbacks forward to their own hooks. A
 * flag set at construction skips the two observe hooks, and BaseM3uActivity always sets it. The ad
 * helpers hide the containers they receive, and the window helpers forward to WindowUtils.
 */
package t3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import utils.WindowUtils

/**
 * Base of the binding screens: sets the layout, then calls the hooks in this order. A screen that
 * attaches its observers itself passes observesItself = true.
 */
open class BaseActivity<B : ViewBinding>(
    private val inflate: (LayoutInflater) -> B,
    private val observesItself: Boolean = false
) : AppCompatActivity() {
    /**
     * Set in onCreate before any hook runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: B

    fun requireBinding() = binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before the hooks, any of which may use
        // it.
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        initUi()
        initViews()
        setupFragment()
        setupAppBar()
        setupViews()
        setupContent()
        configureFromIntent()
        setupListeners()
        setListeners()
        setClickListeners()
        // Screens that observe on their own skip these two hooks; setupObservers below still runs
        // for every screen.
        if (!observesItself) {
            observeViewModel()
            observeData()
        }
        setupObservers()
        // The data hooks come after views, listeners and observers, so results loaded here reach
        // observers that are already attached.
        initData()
        setupData()
        initialize()
        onDataLoaded()
    }

    override fun onStart() {
        super.onStart()
        // Runs after the framework's onStart; onActivityStop likewise follows super.onStop.
        onActivityStart()
    }

    override fun onStop() {
        super.onStop()
        onActivityStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subclass cleanup runs after super.onDestroy.
        releaseResources()
    }

    open fun initUi() {}
    open fun initViews() {}
    open fun setupFragment() {}
    open fun setupAppBar() {}
    open fun setupViews() {}
    open fun setupContent() {}
    open fun configureFromIntent() {}
    open fun setupListeners() {}
    open fun setListeners() {}
    open fun setClickListeners() {}
    open fun observeViewModel() {}
    open fun observeData() {}
    open fun setupObservers() {}
    open fun initData() {}
    open fun setupData() {}
    open fun initialize() {}
    open fun onDataLoaded() {}
    open fun onActivityStart() {}
    open fun onActivityStop() {}
    open fun releaseResources() {}

    /** Ads stand-in: the containers show no ad. */
    fun loadAds(vararg containers: View?) = containers.forEach { it?.visibility = View.GONE }
    /**
     * This alias and the next one hide each non-null container exactly as loadAds does.
     */
    fun showAds(vararg containers: View?) = loadAds(*containers)
    fun setupAdsAppLovin(vararg containers: View?) = loadAds(*containers)

    fun hideSystemUi() = WindowUtils.hideSystemUi(this)
    fun setupWindow() = WindowUtils.setupWindow(this)
    /**
     * Makes the same call as setupWindow.
     */
    fun setupToolbar() = WindowUtils.setupWindow(this)
}

/** Base of the import screens that attach their observers themselves. */
open class BaseM3uActivity<B : ViewBinding>(inflate: (LayoutInflater) -> B) : BaseActivity<B>(inflate, true) {
    /**
     * Only makes the header visible; a null header is ignored.
     */
    fun setUpHeader(header: View?, title: String?) {
        header?.visibility = View.VISIBLE
    }
}
