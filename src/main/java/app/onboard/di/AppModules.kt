/*
 * Builds the app's single Koin module and the OkHttp client factory used by the client provider.
 */
package app.onboard.di

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import java.util.concurrent.TimeUnit

// Module(createdAtStart = false, override = true)
val appModule = Module(false, true).also { AppModuleDefinition(it) }

val appModules = listOf(appModule)


fun createHttpClient(): OkHttpClient {
    val loggingInterceptor = HttpLoggingInterceptor()
    // BASIC logs only the request and response lines, not headers or bodies.
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

    val builder = OkHttpClient.Builder()
    builder.connectTimeout(60, TimeUnit.SECONDS)
    builder.readTimeout(60, TimeUnit.SECONDS)

    // Added as an application interceptor, so it runs once per call, not once per network hop.
    builder.interceptors().add(loggingInterceptor)

    return builder.build()
}
