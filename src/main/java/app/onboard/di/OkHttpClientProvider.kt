package app.onboard.di

import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Ignores its scope and parameters and builds a new client through createHttpClient.
 */
object OkHttpClientProvider : Function2<Scope, DefinitionParameters, OkHttpClient> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): OkHttpClient {
        return createHttpClient()
    }
}
