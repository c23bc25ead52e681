package app.onboard

import io.reactivex.functions.Consumer

/**
 * Error consumer that ignores the error.
 */
object ErrorIgnorer : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        // A non-Throwable argument makes this cast throw.
        val error = o as Throwable?

    }

}
