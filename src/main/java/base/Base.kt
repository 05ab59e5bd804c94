/*
 * Three small listeners for screens. One makes a click act as the back key. One stores a chosen
 * language code and rebuilds the activity. One writes the update-check outcome into the update
 * screen's message.
 */
package base

import android.app.Activity
import android.view.View
import android.widget.RadioGroup
import com.velbevel.devplayer.activities.AppUpdateActivity
import dragon.xtreamplayer.R
import utils.DashboardState
import utils.LocaleUtils
import w3.AppPreferences

class BackClickListener(private val index: Int, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) = activity.onBackPressed()
}

/** Saves the checked language (the button id is its index in the codes) and applies it. */
class LanguageCheckListener(private val activity: Activity, private val codes: Array<String>) : RadioGroup.OnCheckedChangeListener {
    /**
     * checkedId is used directly as an index into codes, so an id outside the array throws. The
     * code is saved, the locale applied and the dashboard flag set before recreate() rebuilds the
     * activity. With a null editor nothing is saved, but the rest still runs.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        AppPreferences.editor?.putString("language", codes[checkedId])?.apply()
        LocaleUtils.applyLocale(activity)
        DashboardState.needsRecreate = true
        activity.recreate()
    }
}

/** Shows the outcome of the update check. */
class UpdateCheckRunnable(private val activity: AppUpdateActivity, private val newVersionAvail: Boolean, private val version: String) : Runnable {
    override fun run() {
        // This writes a view, so it has to run on the main thread. version is used only by the
        // new_version text.
        activity.binding.tvMessage.text = if (newVersionAvail) activity.getString(R.string.new_version, version) else activity.getString(R.string.up_to_date)
    }
}
