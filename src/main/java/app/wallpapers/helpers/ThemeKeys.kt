package app.wallpapers.helpers

/**
 * Preference keys: the accepted terms, and the first launch of the SMS app from this theme.
 */
object ThemeKeys {
    const val TERMS = "terms"
    const val FIRST_INSTALL_KEY = "first_install"
}
