/*
 * A callable object that does nothing when invoked and returns Unit.
 */
package jp.co.cylavik.anbe.fortune.activity

internal object MenuTitleNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
