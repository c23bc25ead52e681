package app.theme.wallpaper

import android.content.ComponentCallbacks
import app.network.api.ThemeApi
import e.e.a.a_2
import e.e.b.i_2
import h.a.b.c_2

// Resolves ThemeApi from the component's own Koin instance, or from the global one otherwise.
class ThemeLazyInjector(private val callbacks: ComponentCallbacks, private val qualifier: h.a.b.g.a_2?, private val parameters: a_2<*>?) : i_2(0), a_2<ThemeApi> {

    override fun a(): ThemeApi {
        val koin = if (callbacks is c_2) callbacks.a() else h.a.b.a.a_2.a().c
        // The qualifier and parameters given at construction are passed on every call.
        return koin.b.a(ThemeApi::class, qualifier, parameters)
    }
}
