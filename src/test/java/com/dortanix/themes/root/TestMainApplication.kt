package com.dortanix.themes.root

import app.common.prefs.Prefs
import com.facebook.soloader.SoLoader
import com.google.firebase.FirebaseApp
import org.koin.core.context.stopKoin

/**
 * Robolectric uses this in place of MainApplication. First it does the device's part:
 * FirebaseInitProvider's FirebaseApp.initializeApp (Robolectric starts no manifest providers) and
 * SoLoader's test mode (no native library dir). Robolectric keeps one class loader across tests,
 * where a device starts a new process: Koin's global container and the preference store are
 * cleared as a new process would have them.
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        stopKoin()
        Prefs.preferences = null
        FirebaseApp.initializeApp(this)
        SoLoader.setInTestMode()
        super.onCreate()
    }
}
