package app.theme.wallpaper

import android.content.ComponentCallbacks
import app.network.api.ThemeApi
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves ThemeApi from the component's own Koin instance, or from the global one otherwise.
class ThemeLazyInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> ThemeApi {

    override fun invoke(): ThemeApi {
        val koin = if (callbacks is KoinComponent) callbacks.getKoin() else GlobalContext.get().koin
        // The qualifier and parameters given at construction are passed on every call.
        return koin.rootScope.get(ThemeApi::class, qualifier, parameters)
    }
}
