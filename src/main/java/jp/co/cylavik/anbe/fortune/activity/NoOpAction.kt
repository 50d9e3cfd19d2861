/*
 * A shared do-nothing action, passed where a dialog or error callback is required.
 */
package jp.co.cylavik.anbe.fortune.activity

    /**
     * Fills a () -> Unit slot with no effect; as an object it is one shared instance.
     */
    internal object NoOpAction : () -> Unit {
        override operator fun invoke() {
            // 何もしない
        }
    }
