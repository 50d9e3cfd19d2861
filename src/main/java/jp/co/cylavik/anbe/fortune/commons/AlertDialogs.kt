/*
 * Builds and shows alert dialogs that can't be cancelled. The two-button function does all the
 * work. The one-button overload and the Context extension pass through to it with an empty second
 * label and a no-op block.
 */
package jp.co.cylavik.anbe.fortune.commons

import android.app.AlertDialog
import android.content.Context

/**
 * Shows a dialog with two buttons. An empty secondBtnMessage leaves the second button out. The
 * dialog can't be cancelled, so one of the blocks always runs.
 */
fun showAlertDialog(activity: Context, mainMessage: String, subMessage: String, firstBtnMessage: String, secondBtnMessage: String, firstButtonBlock: () -> Unit, secondButtonBlock: () -> Unit) {
    val builder = AlertDialog.Builder(activity)
    builder.setTitle(mainMessage)
    builder.setMessage(subMessage)
    builder.setCancelable(false)
    builder.setPositiveButton(firstBtnMessage) { _, _ -> firstButtonBlock() }
    if (secondBtnMessage != "") builder.setNegativeButton(secondBtnMessage) { _, _ -> secondButtonBlock() }
    builder.show()
}

fun showAlertDialog(activity: Context, mainMessage: String, subMessage: String, firstBtnMessage: String, firstButtonBlock: () -> Unit) {
    showAlertDialog(activity, mainMessage, subMessage, firstBtnMessage, "", firstButtonBlock, {})
}

/**
 * This extension and the overload above would both compile to a static method taking a Context,
 * three Strings and a function, so the extension needs its own JVM name.
 */
@JvmName("showContextAlertDialog")
fun Context.showAlertDialog(title: String, message: String, positiveButtonTitle: String, positiveButtonBlock: () -> Unit) {
    showAlertDialog(this, title, message, positiveButtonTitle, positiveButtonBlock)
}
