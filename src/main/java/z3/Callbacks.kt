/*
 * Listener contracts for confirming or cancelling a dialog and for editing, picking or deleting a
 * user profile.
 */
package z3

import com.velbevel.devplayer.models.MultiUserDBModel

interface DialogCallback {
    fun onConfirm()
    fun onCancel()
}

interface MultiUserClickListener {
    fun onEditProfile(model: MultiUserDBModel)
    fun onProfileSelected(model: MultiUserDBModel)
    fun onDeleteProfile(id: String?)
}
