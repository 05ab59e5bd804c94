/*
 * Application subclass that stores itself in a static field when created, so code without a
 * Context can reach it through getInstance.
 */
package com.velbevel.devplayer.activities

import android.app.Application

class AppActivity : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * lateinit: calling getInstance before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: AppActivity
        @JvmStatic fun getInstance() = instance
    }
}
