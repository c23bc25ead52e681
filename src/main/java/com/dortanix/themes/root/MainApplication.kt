package com.dortanix.themes.root

import android.app.Application
import android.content.Context
import app.onboard.di.AppModules
import c.d.f.a.a.b_2
import c.e.b.a.h.a.pg
import com.google.android.gms.ads.MobileAds
import com.messenger.sms.grim.reaper.R
import h.a.b.a.a_2
import h.a.b.b.c_2
import h.a.b.b.d_2

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The app id comes from the string resource admob_app_id, so changing ids needs no code
        // edit.
        MobileAds.initialize(
            this,
            getString(R.string.admob_app_id),
            null
        )
        b_2.a(this)

        // start the dependency container and register the Android context as singletons
        val container = h.a.b.b_2.a()
        a_2.a(container)
        // The message is only built and logged when INFO logging is enabled.
        if (h.a.b.b_2.b().a(h.a.b.d.b_2.INFO)) {
            h.a.b.b_2.b().c("[init] declare Android Context")
        }
        // Context and Application are each registered as a Single definition before any module
        // loads, so module definitions that ask for either can resolve it.
        val contextDefinition = c_2<Context>(null, null, Context::class)
        contextDefinition.c_4 = h.a.a.b.a.a_2(this)
        contextDefinition.a(d_2.Single)
        container.c.b.a.a(contextDefinition)
        val applicationDefinition = c_2<Application>(null, null, Application::class)
        applicationDefinition.c_4 = h.a.a.b.a.b_2(this)
        applicationDefinition.a(d_2.Single)
        container.c.b.a.a(applicationDefinition)

        // load the app modules, timing it when info logging is on
        val modules = AppModules.appModules
        // Both branches load the same modules; the INFO branch only adds timing and a definition
        // count.
        if (h.a.b.b_2.a.a(h.a.b.d.b_2.INFO)) {
            val start = System.nanoTime()
            h.a.b.b_2.a(container, modules)
            // nanoTime differences are in nanoseconds, so dividing by 1E6 gives milliseconds as a
            // Double, e.g. 2,500,000 ns becomes 2.5 ms.
            val duration = (System.nanoTime() - start) / 1E6
            val rootDefinitionCount = container.c.b.a.a.size
            val definitions = container.c.a.a.values
            val definitionCounts = ArrayList<Int>(pg.a(definitions, 10))
            for (scopeDefinition in definitions) {
                definitionCounts.add(scopeDefinition.a.size)
            }
            var total = 0
            for (count in definitionCounts) {
                total += count
            }
            // The total counts root definitions plus those in every scope, e.g. 3 root and scopes
            // of 2 and 4 gives 9.
            h.a.b.b_2.a.c("total ${rootDefinitionCount + total} registered definitions")
            h.a.b.b_2.a.c("load modules in $duration ms")
        } else {
            // Root definitions and scope definitions are loaded separately; both calls are needed
            // to match the timed branch.
            container.c.b.a.a(modules)
            container.c.a.a(modules)
        }

        // create the eager instances, timing it when debug logging is on
        if (h.a.b.b_2.a.a(h.a.b.d.b_2.DEBUG)) {
            val start = System.nanoTime()
            // This runs only after all modules are loaded, so eager instances can resolve any
            // definition.
            container.c.a()
            val duration = (System.nanoTime() - start) / 1E6
            h.a.b.b_2.a.a("instances started in $duration ms")
        } else {
            container.c.a()
        }
    }
}
