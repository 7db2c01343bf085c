/*
 * Builds the app-wide AppContainer once per process and starts it before any activity reads it.
 */
package com.welvarix.app

import android.app.Application

class WelvarixApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this, false)
        container.start()
    }
}
