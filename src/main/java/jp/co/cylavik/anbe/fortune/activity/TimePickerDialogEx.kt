package jp.co.cylavik.anbe.fortune.activity

import android.app.TimePickerDialog
import android.content.Context

/**
 * The platform's TimePickerDialog, shown by RegisterActivity's showPickerDialog.
 */
class TimePickerDialogEx(context: Context,
                         theme: Int,
                         listener: TimePickerDialog.OnTimeSetListener,
                         hour: Int,
                         minute: Int,
                         is24HourView: Boolean) : TimePickerDialog(context, theme, listener, hour, minute, is24HourView)
