// Stand-in for the app store's billing and the licence server: unpaid, and the licence always refused.
package stubs

import android.content.Context
import android.widget.Toast

object Billing {
    /** The store's answer; it is unpaid (only a test may replace it). */
    var store: () -> Boolean = { false }

    fun isPremium() = store()

    fun purchase(context: Context) = Toast.makeText(context, "Purchase not completed", Toast.LENGTH_SHORT).show()
}

object Licence {
    fun isAllowed() = false
}
