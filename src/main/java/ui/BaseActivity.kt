package ui

import androidx.appcompat.app.AppCompatActivity
import utils.LocaleUtils

/** Base of the screens that set their own layout. */
open class BaseActivity : AppCompatActivity() {
    var isBusy = false

    fun initUi() = LocaleUtils.applyLocale(this)
    fun setupActivity() = LocaleUtils.applyLocale(this)
}
