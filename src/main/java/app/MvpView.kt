/*
 * Lets a view receive the presenter of type T that drives it.
 */
package app

interface MvpView<T> {
    fun setPresenter(presenter: T)
}
