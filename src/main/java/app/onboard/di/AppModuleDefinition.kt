package app.onboard.di

import android.content.SharedPreferences
import org.koin.core.module.Module

/**
 * Registers three Koin singletons: the HTTP client, the theme API built on that client, and the
 * app's SharedPreferences.
 */
object AppModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.single(definition = OkHttpClientProvider)
        module.single(definition = RetrofitServiceProvider)
        module.single<SharedPreferences>(definition = SharedPreferencesProvider)
    }
}
