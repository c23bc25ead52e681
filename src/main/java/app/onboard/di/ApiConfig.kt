package app.onboard.di

/**
 * Holds the mutable base URL that the Retrofit provider reads at build time.
 */
object ApiConfig {

    var BASE_URL: String = "http://api.service.example/"

    fun getBaseUrl(): String {
        return BASE_URL
    }
}
