/*
 * Hosts the fragment imported as StreamFragment, passing the intent's extras on as its arguments.
 * It recreates itself after a configuration change that leaves the app language unapplied.
 * Permission results are forwarded to PermissionUtils.handleResult.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.view.LayoutInflater
import dragon.xtreamplayer.R
import s3.ActivityStreamFragmentBinding
import utils.PermissionHelper as PermissionUtils
import s4.isLanguageApplied
import t3.BaseActivity as BaseFragmentBindingActivity
import app.home.SearchFragment as StreamFragment

class StreamFragmentActivity :
    BaseFragmentBindingActivity<ActivityStreamFragmentBinding>(StreamFragmentInflater) {

    override fun setupListeners() {}
    override fun observeViewModel() {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recreating reloads resources under the applied language; when isLanguageApplied returns
        // true, the change is absorbed without a restart.
        if (!isLanguageApplied(this)) {
            recreate()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The superclass handling runs first, then the helper receives the same arguments along
        // with this activity and null.
        PermissionUtils.handleResult(
            requestCode, permissions, grantResults, this, null
        )
    }

    override fun setupViews() {
        val bundle = intent.extras
        val fragment = StreamFragment()
        // is_from_activity is added only when the intent carries extras; with none, the fragment's
        // arguments stay null.
        bundle?.putBoolean("is_from_activity", true)
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        // replace removes any fragment already in the container, and the transaction is not added
        // to the back stack.
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

    companion object {
        // ViewBinding Inflater
        private object StreamFragmentInflater :
            (LayoutInflater) -> ActivityStreamFragmentBinding {
            override fun invoke(inflater: LayoutInflater): ActivityStreamFragmentBinding {
                return ActivityStreamFragmentBinding.inflate(inflater)
            }
        }
    }
}
