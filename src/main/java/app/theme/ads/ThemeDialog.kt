package app.theme.ads

object ThemeDialog {
    /**
     * Told which step to take once an ad or dialog is done with.
     */
    interface Listener {
        fun onDialogAction(action: Int)
    }
}
