/*
 * Builds the ThemeApi Retrofit service on the OkHttpClient already registered in the same Koin
 * scope, taking the base URL from ApiConfig. Responses are parsed by a default Moshi instance, and
 * API methods may return RxJava 2 types.
 */
package app.onboard.di

import app.network.api.ThemeApi
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import converter.moshi.MoshiConverterFactory

object RetrofitServiceProvider : Function2<Scope, DefinitionParameters, ThemeApi> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): ThemeApi {

        // Get the HTTP client from the koin scope
        val okHttpClient: OkHttpClient = p1.get()

        // Retrofit builder
        val retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(
                        Moshi.Builder()
                                .build()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        // Because this is registered as a single, changing ApiConfig.BASE_URL later has no effect
        // on an instance that was already created.
        return retrofit.create(ThemeApi::class.java)
    }
}
