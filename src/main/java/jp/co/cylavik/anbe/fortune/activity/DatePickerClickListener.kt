/*
 * Opens a date-picker dialog seeded from the activity's stored year, month and day strings, after
 * first hiding the keyboard. On OK, the chosen date is written back to those fields as zero-padded
 * strings and handed to the birthday setter as a Japanese-style label, so the displayed and stored
 * values stay in step.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import jp.co.cylavik.anbe.fortune.dialogs.MyDatePicker

class DatePickerClickListener (private val activity: RegisterActivity,
                               private val hideInputWindow: HideInputWindow,
                               private val birthdaySetter: BirthdaySetter) : View.OnClickListener {

    override fun onClick(v: View?) {
        hideInputWindow.invoke()

        val dp = MyDatePicker()
        val args = Bundle()
        // toInt needs pYear, pMonth and pDay to hold digits; a non-numeric string throws
        // NumberFormatException here.
        args.putInt("year", activity.pYear.toInt())
        args.putInt("month", activity.pMonth.toInt())
        args.putInt("day", activity.pDay.toInt())
        dp.arguments = args

        dp.onPositiveListener =
                DialogInterface.OnClickListener { _, _ ->
                    activity.pYear = String.format("%04d", dp.year)
                    activity.pMonth = String.format("%02d", dp.month)
                    activity.pDay = String.format("%02d", dp.day)
                    birthdaySetter.invoke(activity.pYear + "年" + activity.pMonth + "月" + activity.pDay + "日")
                }
        dp.show(activity.supportFragmentManager, "")
    }
}
