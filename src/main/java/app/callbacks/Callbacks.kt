/*
 * Declares the callback interfaces used here: a single no-argument action, and the cancel or
 * accept outcome of a parental PIN prompt.
 */
package app.callbacks

interface ActionListener {
    fun onAction()
}

interface ParentalControlListener {
    fun onCancel()
    fun onAccepted()
}
