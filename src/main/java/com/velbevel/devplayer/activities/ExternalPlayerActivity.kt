/*
 * Hands a stream URL from the launching intent to an external video player app and then closes
 * itself. onCreate reads the player choice and the URL, checks which player package is installed,
 * and sends an explicit intent to it. When the player cannot be started, a dialog that cannot be
 * cancelled offers to install it, and the listener objects handle its buttons. An empty URL closes
 * the activity at once, and a player choice other than "mx" or "vlc" calls AppExitHelper.exit().
 */
package com.velbevel.devplayer.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import dragon.xtreamplayer.R
import t3.CancelListener
import t3.CancelMxListener
import t3.InstallListener
import t3.InstallMxListener
import u3.PlayerCallback

class ExternalPlayerActivity : AppCompatActivity(), PlayerCallback.Listener {

    /**
     * Parsed from the "url" extra in onCreate; it stays null when that extra is missing or empty,
     * and in that case neither player branch runs.
     */
    var videoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty "player_type" extra falls back to "mx", so only an explicit other
        // value reaches the vlc or else branches.
        val playerType = intent?.getStringExtra("player_type")?.takeUnless { it.isEmpty() } ?: "mx"
        val movLink = intent?.extras?.getString("url")

        if (movLink.isNullOrEmpty()) {
            finish() // Exit if no valid link is provided
        } else {
            videoUri = Uri.parse(movLink)

            when (playerType) {
                "mx" -> {
                    // Only ActivityNotFoundException is caught here; startActivity throws it when
                    // the named ActivityScreen class cannot be found, for example when neither
                    // package is installed, and the install dialog is shown instead.
                    try {
                        val pm = packageManager
                        var mxProInstalled: Boolean

                        // Prefer MX Player Pro, otherwise hand over to the free edition
                        try {
                            // The returned info is not used; only whether the call throws
                            // NameNotFoundException matters.
                            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES)
                            mxProInstalled = true
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                            mxProInstalled = false
                        }

                        if (mxProInstalled) {
                            val mxIntent = Intent()
                            mxIntent.setClassName(
                                "com.mxtech.videoplayer.pro",
                                "com.mxtech.videoplayer.pro.ActivityScreen"
                            )
                            mxIntent.putExtra("package", packageName)
                            // The URI is passed with the HLS playlist MIME type whatever the URL
                            // points to, and the "package" extra carries this app's package name
                            // to the player.
                            mxIntent.setDataAndType(videoUri, "application/x-mpegURL")
                            mxIntent.setPackage("com.mxtech.videoplayer.pro")
                            startActivity(mxIntent)
                            finish()
                        } else {
                            // This path is taken without checking that the package exists; if it
                            // is absent, startActivity throws and the catch below shows the
                            // dialog.
                            val mxIntent = Intent()
                            mxIntent.setClassName(
                                "com.mxtech.videoplayer.ad",
                                "com.mxtech.videoplayer.ad.ActivityScreen"
                            )
                            mxIntent.putExtra("package", packageName)
                            mxIntent.setDataAndType(videoUri, "application/x-mpegURL")
                            startActivity(mxIntent)
                            finish()
                        }
                    } catch (exception: ActivityNotFoundException) {
                        val dialogBuilder = AlertDialog.Builder(this)
                        dialogBuilder.setTitle(getString(R.string.media_player))
                        dialogBuilder.setMessage(getString(R.string.alert_mx_player))
                        dialogBuilder.setPositiveButton(
                            getString(R.string.install_it),
                            InstallMxListener(this)
                        )
                        dialogBuilder.setNegativeButton(
                            getString(R.string.cancel),
                            CancelMxListener(this)
                        )
                        // Because the dialog cannot be cancelled, it can only be left through one
                        // of the two listeners, each of which is given this activity.
                        dialogBuilder.setCancelable(false)
                        dialogBuilder.create().show()
                    }

                }

                "vlc" -> {
                    val pm = packageManager
                    var vlcAppInstalled: Boolean

                    // Check if VLC is installed
                    try {
                        pm.getPackageInfo("org.videolan.vlc", PackageManager.GET_ACTIVITIES)
                        vlcAppInstalled = true
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        vlcAppInstalled = false
                    }

                    if (vlcAppInstalled) {
                        try {
                            val vlcIntent = Intent(Intent.ACTION_VIEW)
                            vlcIntent.setPackage("org.videolan.vlc")
                            // setDataAndTypeAndNormalize lower-cases the URI scheme and the MIME
                            // type; the !! relies on videoUri having been set at the top of this
                            // else branch.
                            vlcIntent.setDataAndTypeAndNormalize(videoUri!!, "video/*")
                            startActivityForResult(vlcIntent, 42)
                            overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
                            // finish() follows the launch at once, so this activity closes while
                            // the player runs instead of waiting for a result.
                            finish()
                        } catch (vlcError: ActivityNotFoundException) {
                            showPlayerInstallDialog()
                        }
                    } else {
                        showPlayerInstallDialog()
                    }

                }

                else -> {
                    AppExitHelper.exit()
                }
            }
        }

        // Runs at the end of onCreate on every path, after any startActivity, dialog or finish
        // call above.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * Install prompt for the vlc path, used both when the package is missing and when launching it
     * throws.
     */
    fun showPlayerInstallDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(getString(R.string.media_player))
        dialogBuilder.setMessage(getString(R.string.alert_vlc_player))
        dialogBuilder.setPositiveButton(getString(R.string.install_it), InstallListener(this, 0))
        dialogBuilder.setNegativeButton(getString(R.string.cancel), CancelListener(0, this))
        dialogBuilder.setCancelable(false)
        dialogBuilder.create().show()
    }

    override fun onResult(first: String?, second: String?) {
    }
}
