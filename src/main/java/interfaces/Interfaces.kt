/*
 * Callback interfaces for dialog button choices and for the result of a version check.
 */
package interfaces

interface DialogListener {
    fun onPositiveClick()
    fun onNegativeClick()
}

interface UpdateListener {
    fun onVersionChecked(version: String, newVersionAvail: Boolean)
}
