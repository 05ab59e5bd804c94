/*
 * Lets the user back up or restore app data, with six checkboxes choosing what to include and the
 * mode taken from the launching intent's action in configureFromIntent. The browse button opens
 * the system document picker. In backup mode it creates a new file, in restore mode it opens an
 * existing one, and the result lands in selectedUri and the path label. Confirm goes through
 * startOperation, which copies the checkboxes into fields. Backup then runs at once, while restore
 * first calls prepareRestore and continues only when the view model's restoreRequested fires.
 * Every operationDone report hides the loader, and a successful restore closes the screen with
 * RESULT_OK.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import t3.BaseActivity
import com.velbevel.devplayer.viewmodels.BackUpViewModel
import databinding.ActivityBackUpBinding
import dragon.xtreamplayer.R
import kotlinx.coroutines.launch
import utils.AppInfoProvider
import utils.ButtonFocusListener
import utils.FileHelper
import utils.LoadingHelper
import dialogs.PopUpHelper
import utils.ThemeUtils as ThemeHelper
import s4.ToastHelper
import java.io.File

class BackUpActivity : BaseActivity<ActivityBackUpBinding>(BackUpBindingInflater) {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Set by configureFromIntent. It stays true when the intent action matches neither "BackUp"
     * nor "restore", so the screen then acts as a backup screen with its layout's own labels.
     */
    private var isBackupMode = true

    /**
     * These flags start true and are overwritten from the checkboxes only in startOperation. A
     * restoreRequested event before any confirm press would therefore pass true for every
     * category.
     */
    private var favourites = true
    private var playlists = true
    private var recentWatches = true
    private var parentalControl = true
    private var externalPlayers = true
    private var settings = true
    /**
     * The path shown to the user and handed to restore. In backup mode the create picker does not
     * update it, so it keeps the value from FileHelper.defaultPath().
     */
    private var filePath = ""

    private val viewModel: BackUpViewModel by viewModels()

    /**
     * The target document from either picker. It is reset to null when a picker is cancelled, even
     * if an earlier pick succeeded, while tvPath keeps its old text.
     */
    private var selectedUri: Uri? = null

    private val createDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A RESULT_OK reply that carries no data URI returns early and keeps the previous
            // selection.
            val uri = result.data?.data ?: return@registerForActivityResult
            selectedUri = uri
            // Set a display path label
            binding.tvPath.text = uri.toString()
        } else {
            selectedUri = null
        }
    }

    private val openDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val uri = result.data?.data ?: return@registerForActivityResult
            selectedUri = uri
            // Unlike the create path, the open path also turns the URI into filePath, which
            // startOperation checks before a restore may begin.
            filePath = FileHelper.pathFromUri(uri)
            binding.tvPath.text = filePath
        } else {
            selectedUri = null
        }
    }


    override fun observeViewModel() {
        // Hides the loader on every report. Only in restore mode does a true value close the
        // screen, so after a backup the user stays here.
        viewModel.operationDone.observe(this) { done ->
            LoadingHelper.hide()
            if (!isBackupMode) {
                if (done) {
                    setResult(RESULT_OK, Intent())
                    finish()
                }
            }
        }

        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) LoadingHelper.show(this) else LoadingHelper.hide()
        }

        // In restore mode, startOperation reaches runBackupOrRestore only through this observer,
        // never directly.
        viewModel.restoreRequested.observe(this) {
            runBackupOrRestore()
        }
    }

    override fun setupListeners() {
        // ---- AppBar
        binding.appBar.btnBack.setOnClickListener { finish() }

        // ---- ButtonBar
        with(binding.buttonBar) {
            btnCancel.text = getString(R.string.back)

            btnConfirm.setOnClickListener { startOperation() }
            btnCancel.setOnClickListener { finish() }

            btnConfirm.onFocusChangeListener = ButtonFocusListener(btnConfirm, this@BackUpActivity, false)
            btnCancel.onFocusChangeListener = ButtonFocusListener(btnCancel, this@BackUpActivity, false)
        }


        // ---- Other UI
        binding.btnBrowse.onFocusChangeListener = ButtonFocusListener(binding.btnBrowse, this, false)
        binding.btnBrowse.setOnClickListener { if (isBackupMode) launchCreateDocument() else openDocumentLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")) }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a change to landscape rebuilds the activity; turning back to portrait keeps the
        // current views.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recreate()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles results for request code 200, and a grant is only logged. On a denial where the
        // system will no longer show a rationale, a dialog offers to open this app's details page
        // in system settings, because asking again would not prompt the user.
        if (requestCode == 200) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("BackUpActivity", "Permission granted")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permissions.isNotEmpty()
                && !shouldShowRequestPermissionRationale(permissions[0])
            ) {
                try {
                    val dialog = PopUpHelper.create(this, R.layout.confirmation_dialog)
                    dialog.setCanceledOnTouchOutside(false)
                    val description = dialog.findViewById<TextView>(R.id.tvDescription)
                    val title = dialog.findViewById<TextView>(R.id.tvTitle)
                    title?.text = getString(R.string.permission)
                    description?.text = getString(R.string.permission_required)
                    dialog.findViewById<Button>(R.id.btn_yes).apply {
                        text = getString(R.string.ok)
                        setOnClickListener {
                            dialog.dismiss()
                            startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", this@BackUpActivity.packageName, null)
                                )
                            )
                        }
                        onFocusChangeListener = ButtonFocusListener(this, this@BackUpActivity, false)
                    }
                    dialog.findViewById<Button>(R.id.btn_no).apply {
                        setOnClickListener { dialog.dismiss() }
                        onFocusChangeListener = ButtonFocusListener(this, this@BackUpActivity, false)
                    }
                    // The dialog is not shown while the activity is finishing. Any exception while
                    // building it is printed and the screen carries on.
                    if (!isFinishing) dialog.show()
                } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showAds(binding.rlAds, binding.rlAds2)
    }

    override fun configureFromIntent() {
        when (intent?.action) {
            "BackUp" -> {
                isBackupMode = true
                binding.buttonBar.btnConfirm.text = getString(R.string.back_up)
                binding.appBar.tvTitle.text = getString(R.string.back_up)
                binding.textTitle.text = getString(R.string.back_up)
                filePath = FileHelper.defaultPath()
                binding.tvPath.text = filePath
                binding.btnBrowse.visibility = View.VISIBLE
            }

            "restore" -> {
                isBackupMode = false
                binding.buttonBar.btnConfirm.text = getString(R.string.restore)
                binding.appBar.tvTitle.text = getString(R.string.restore)
                binding.textTitle.text = getString(R.string.restore)
                binding.btnBrowse.visibility = View.VISIBLE
                // Restore starts from whatever FileHelper returns for no URI. If that is empty,
                // startOperation asks the user to pick a file.
                filePath = FileHelper.pathFromUri(null)
                binding.tvPath.text = filePath
            }
        }
        // Runs for every action, including unrecognised ones.
        ThemeHelper.apply(this)
    }

    fun launchCreateDocument() {
        try {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/whatever"
                // The suggested name is "backup", then the AppInfoProvider date stamp, then
                // ".dev". The user can still change it in the picker.
                putExtra(Intent.EXTRA_TITLE, "backup" + AppInfoProvider.dateStamp() + ".dev")
            }
            createDocumentLauncher.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Java callers see this getter as backUpViewModel().
     */
    @JvmName("backUpViewModel")
    fun getViewModel(): BackUpViewModel = viewModel

    fun startOperation() {
        favourites = binding.checkboxFavorite.isChecked
        playlists = binding.checkboxPlaylist.isChecked
        recentWatches = binding.checkboxRecentWatch.isChecked
        externalPlayers = binding.checkboxExternalPlayer.isChecked
        parentalControl = binding.checkboxParentalControl.isChecked
        settings = binding.checkboxSettings.isChecked

        // Restore needs a non-empty filePath. On API 30 (R) and later, prepareRestore runs for any
        // non-empty path. Below R, a path with no existing File gets the same toast as an empty
        // one.
        if (!isBackupMode) {
            if (filePath.isEmpty()) {
                val msg = getString(R.string.please_select_file)
                if (msg.isNotEmpty()) {
                    ToastHelper.make(3000, 3, this@BackUpActivity, msg).show()
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                viewModel.viewModelScope.launch {
                    viewModel.prepareRestore()
                }
            } else if (!File(filePath).exists()) {
                val msg = getString(R.string.please_select_file)
                if (msg.isNotEmpty()) {
                    ToastHelper.make(3000, 3, this@BackUpActivity, msg).show()
                }
            } else {
                viewModel.viewModelScope.launch {
                    viewModel.prepareRestore()
                }
            }
        } else {
            // Backup runs straight away with the flags just read and with selectedUri, which is
            // null if the user never used browse.
            runBackupOrRestore()
        }
    }

    fun runBackupOrRestore() {
        // The loader is shown before the coroutine starts so that it covers the whole call. It is
        // hidden again by the operationDone or loading observers.
        LoadingHelper.show(this@BackUpActivity)
        if (isBackupMode) {
            viewModel.viewModelScope.launch {
                // The coroutine runs in viewModelScope, so it survives the activity being
                // recreated, as with the landscape rebuild above, and is cancelled only when the
                // view model is cleared.
                viewModel.backUp(favourites, playlists, recentWatches, externalPlayers, parentalControl, settings, selectedUri)
            }
        } else {
            viewModel.viewModelScope.launch {
                // Restore gets both the picked URI and filePath. Note the argument order differs
                // from backUp: the URI comes first and the path last.
                viewModel.restore(selectedUri, favourites, playlists, recentWatches, externalPlayers, parentalControl, settings, filePath)
            }
        }
    }
}
