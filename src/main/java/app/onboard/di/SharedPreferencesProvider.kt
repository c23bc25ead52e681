package app.onboard.di

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Resolves the Application from the Koin scope and opens its private "default" preferences file.
 */
object SharedPreferencesProvider : Function2<Scope, DefinitionParameters, SharedPreferences> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SharedPreferences {

        // Any failure to resolve the Application is rethrown as MissingAndroidContextException, so
        // a setup without an Android context fails with this message and not the original
        // exception.
        return (try {
            p1.get<Application>()
        } catch (e: Exception) {
            throw MissingAndroidContextException("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
        }).getSharedPreferences("default", Activity.MODE_PRIVATE)
    }
}
