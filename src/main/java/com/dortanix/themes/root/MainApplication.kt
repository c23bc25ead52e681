/*
 * Sets up process-wide services once at startup: the mobile ads SDK, the Fresco image pipeline and
 * a Koin dependency container. The container is started globally first. The application object is
 * then registered as a single definition under both Context and Application. Only after that are
 * appModules loaded and eager instances created, so definitions in those modules can resolve the
 * context. Definition counts and load timings are gathered only when the Koin logger level allows
 * them.
 */
package com.dortanix.themes.root

import android.app.Application
import android.content.Context
import app.onboard.di.appModules
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.MobileAds
import com.messenger.sms.grim.reaper.R
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.logger.Level

open class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Passes the ad app id from string resources and no completion listener.
        MobileAds.initialize(
            this,
            getString(R.string.admob_app_id),
            null
        )
        // Fresco must be initialized here before NotificationService calls
        // Fresco.getImagePipeline().
        Fresco.initialize(this)

        // start the dependency container and register the Android context as singletons
        val container = KoinApplication.create()
        GlobalContext.start(container)
        if (KoinApplication.logger.isAt(Level.INFO)) {
            KoinApplication.logger.info("[init] declare Android Context")
        }
        // Both definitions return this same application instance. They are saved straight into the
        // root scope's registry rather than declared in a module.
        val contextDefinition = BeanDefinition<Context>(null, null, Context::class)
        contextDefinition.definition = { this@MainApplication }
        contextDefinition.kind = Kind.Single
        container.koin.rootScope.beanRegistry.saveDefinition(contextDefinition)
        val applicationDefinition = BeanDefinition<Application>(null, null, Application::class)
        applicationDefinition.definition = { this@MainApplication }
        applicationDefinition.kind = Kind.Single
        container.koin.rootScope.beanRegistry.saveDefinition(applicationDefinition)

        // load the app modules, timing it when info logging is on
        val modules = appModules
        if (KoinApplication.logger.isAt(Level.INFO)) {
            val start = System.nanoTime()
            container.modules(modules)
            // Nanoseconds divided by 1E6 give milliseconds as a Double; for example, 2,500,000 ns
            // becomes 2.5.
            val duration = (System.nanoTime() - start) / 1E6
            val rootDefinitionCount = container.koin.rootScope.beanRegistry.getAllDefinitions().size
            val definitions = container.koin.scopeRegistry.getScopeSets()
            val definitionCounts = ArrayList<Int>(definitions.size)
            for (scopeDefinition in definitions) {
                definitionCounts.add(scopeDefinition.definitions.size)
            }
            // The logged total is the root definitions plus those of every scope set; for example,
            // 10 root definitions and scope sets of 3 and 2 log 15.
            var total = 0
            for (count in definitionCounts) {
                total += count
            }
            KoinApplication.logger.info("total ${rootDefinitionCount + total} registered definitions")
            KoinApplication.logger.info("load modules in $duration ms")
        } else {
            // Loads the root definitions and the scope definitions, as the timed branch does.
            container.modules(modules)
        }

        // create the eager instances, timing it when debug logging is on
        if (KoinApplication.logger.isAt(Level.DEBUG)) {
            val start = System.nanoTime()
            // Runs after the modules are loaded, so eager singletons can find the definitions they
            // depend on.
            container.createEagerInstances()
            val duration = (System.nanoTime() - start) / 1E6
            KoinApplication.logger.debug("instances started in $duration ms")
        } else {
            container.createEagerInstances()
        }
    }
}
