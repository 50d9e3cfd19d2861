package jp.co.cylavik.anbe.fortune.activity

import android.app.DatePickerDialog
import android.content.Context

/**
 * The platform's DatePickerDialog, shown by RegisterActivity's showPickerDialog.
 */
class DatePickerDialogEx(context: Context,
                         theme: Int,
                         listener: DatePickerDialog.OnDateSetListener,
                         year: Int,
                         month: Int,
                         day: Int) : DatePickerDialog(context, theme, listener, year, month, day)
