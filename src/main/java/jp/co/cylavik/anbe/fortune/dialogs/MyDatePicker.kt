/*
 * A date-of-birth picker dialog with three wheel-like columns for year, month and day, each shown
 * as a previous, current and next value. onCreateDialog reads the starting date from the "year",
 * "month" and "day" arguments, fills every column through setValues, and gives one shared touch
 * listener to every cell and divider line. Tapping a top or bottom cell steps that column by one.
 * A vertical drag steps it by one for each 60px. Every value passes through the validate
 * functions, which wrap at the ends of their range, and setValues keeps the day within the current
 * month's length.
 */
package jp.co.cylavik.anbe.fortune.dialogs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import jp.co.cylavik.anbe.fortune.R

@SuppressLint("ValidFragment")
class MyDatePicker : DialogFragment() {
    /**
     * This is handed to the positive button when the dialog is built, so it must be set before the
     * dialog is created.
     */
    var onPositiveListener: DialogInterface.OnClickListener? = null
    var year = 1970
    var month = 1
    var day = 1
    /**
     * Indexed by month - 1. setValues rewrites the February entry for every redraw.
     */
    private var maxDays = arrayListOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
    /**
     * The outer index is the column (0 year, 1 month, 2 day). The inner index is the row: 0 shows
     * value - 1, 1 the current value, 2 value + 1.
     */
    private lateinit var views: List<List<TextView>>

    /**
     * All views share this swipe state, so only one gesture is tracked at a time.
     */
    var isSwiping = false
    /**
     * Upward movement not yet turned into value steps. It can be negative for downward drags.
     */
    var swipeSumY = 0f
    var swipeBeforeY = 0f
    var swipeColumnNum = 0
    var swipeValueChangeRange = 0

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("生年月日を入力してください。")
        builder.setPositiveButton("完了", onPositiveListener)
        builder.setNegativeButton("キャンセル", null)

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog_view = inflater.inflate(R.layout.dialog_datepicker, null)

        year = arguments.getInt("year")
        month = arguments.getInt("month")
        day = arguments.getInt("day")

        views = listOf(
                listOf(dialog_view.findViewById(R.id.year1), dialog_view.findViewById(R.id.year2), dialog_view.findViewById(R.id.year3)),
                listOf(dialog_view.findViewById(R.id.month1), dialog_view.findViewById(R.id.month2), dialog_view.findViewById(R.id.month3)),
                listOf(dialog_view.findViewById(R.id.day1), dialog_view.findViewById(R.id.day2), dialog_view.findViewById(R.id.day3))
        )

        // Redrawing the year and month columns also clamps and redraws the day, so the order here
        // only affects intermediate redraws.
        setValues(year, 0)
        setValues(month, 1)
        setValues(day, 2)

        // The listener returns true, so the view consumes the whole gesture and goes on receiving
        // MOVE and UP events.
        val setSwipeTouchListener: (View) -> Unit = {
            it.setOnTouchListener { view, ev ->
                // The tag encodes row * 10 + column
                val tagNumber = view.tag.toString().toInt()
                // For example, tag 21 gives row 2, column 1, the bottom month cell. The divider
                // lines need numeric tags too, or toInt throws.
                val rowNum = tagNumber / 10
                val columnNum = tagNumber % 10

                when (ev.action) {
                    // A press starts a new gesture and clears the accumulator. Row 0 steps back
                    // and row 2 steps forward. The middle row only starts a swipe.
                    MotionEvent.ACTION_DOWN -> {
                        isSwiping = true
                        swipeColumnNum = columnNum
                        swipeBeforeY = ev.y
                        swipeSumY = 0f
                        if (rowNum == 0) {
                            setValues(when (columnNum) {
                                0 -> {
                                    year = validateYear(year - 1)
                                    year
                                }
                                1 -> {
                                    month = validateMonth(month - 1)
                                    month
                                }
                                else -> {
                                    day = validateDay(day - 1)
                                    day
                                }
                            }, columnNum)
                        } else if (rowNum == 2) {
                            setValues(when (columnNum) {
                                0 -> {
                                    year = validateYear(year + 1)
                                    year
                                }
                                1 -> {
                                    month = validateMonth(month + 1)
                                    month
                                }
                                else -> {
                                    day = validateDay(day + 1)
                                    day
                                }
                            }, columnNum)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        isSwiping = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (isSwiping) {
                            // Every 60px of accumulated vertical movement changes the value by one
                            swipeSumY += swipeBeforeY - ev.y
                            // Moving the finger up gives a positive sum and raises the value. For
                            // example, a sum of 130 gives a change of 2 and leaves 10. A sum of
                            // -70 truncates to -1 and leaves -10, because Kotlin's % keeps the
                            // dividend's sign.
                            if ((swipeSumY / 60f).toInt() != 0) {
                                swipeValueChangeRange = (swipeSumY / 60f).toInt()
                                swipeSumY %= 60f
                                // A jump past the end of the range lands on the opposite bound,
                                // not a modular position. For example, year 2029 + 3 becomes 1930.
                                setValues(when (columnNum) {
                                    0 -> {
                                        year + swipeValueChangeRange
                                    }
                                    1 -> {
                                        month + swipeValueChangeRange
                                    }
                                    else -> {
                                        day + swipeValueChangeRange
                                    }
                                }.let {newValue ->
                                    when (columnNum) {
                                        0 -> {
                                            year = validateYear(newValue)
                                            year
                                        }
                                        1 -> {
                                            month = validateMonth(newValue)
                                            month
                                        }
                                        else -> {
                                            day = validateDay(newValue)
                                            day
                                        }
                                    }
                                }, swipeColumnNum)
                            }
                            // The last Y is updated after every move, so each event adds only its
                            // own delta.
                            swipeBeforeY = ev.y

                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        isSwiping = false
                    }
                }

                true
            }
        }

        // Every cell in all three columns gets the same listener. The tag tells the listener which
        // cell fired.
        for (i in 0..(views.size - 1)) {
            for (v in views[i]) {
                setSwipeTouchListener(v)
            }
        }

        // The divider lines also start and continue swipes. Their tags decide which column they
        // drive.
        listOf<View>(
                dialog_view.findViewById(R.id.line1),
                dialog_view.findViewById(R.id.line2),
                dialog_view.findViewById(R.id.line3),
                dialog_view.findViewById(R.id.line4),
                dialog_view.findViewById(R.id.line5),
                dialog_view.findViewById(R.id.line6)
        ).forEach { setSwipeTouchListener(it) }

        builder.setView(dialog_view)
        return builder.create()
    }

    /**
     * Leap-year status comes from the year field, not from value. For example, 2000 gives 29 days
     * and 1900 gives 28.
     */
    internal fun setValues(value: Int = -1, columnNum: Int) {
        // February has 29 days in leap years
        maxDays[1] = 28
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            maxDays[1] = 29
        }

        when (columnNum) {
            0 -> {
                // The neighbour cells wrap. For example, 1930 shows 2030 above it and 1931 below
                // it.
                views[columnNum][0].text = validateYear(value - 1).toString()
                views[columnNum][1].text = validateYear(value).toString()
                views[columnNum][2].text = validateYear(value + 1).toString()
            }
            1 -> {
                views[columnNum][0].text = validateMonth(value - 1).toString()
                views[columnNum][1].text = validateMonth(value).toString()
                views[columnNum][2].text = validateMonth(value + 1).toString()
            }
            else -> {
                views[columnNum][0].text = validateDay(value - 1).toString()
                views[columnNum][1].text = validateDay(value).toString()
                views[columnNum][2].text = validateDay(value + 1).toString()
            }
        }

        // After a year or month change, the day is clamped to the new month's length and redrawn.
        // For example, March 31 moved to April becomes 30. The recursion stops because this call
        // uses column 2.
        if (columnNum != 2) {
            day = maxDays[month - 1].let {
                if (day > it) {
                    it
                } else {
                    day
                }
            }
            setValues(day, 2)
        }
    }

    /**
     * The range depends on the current month and on maxDays as last set by setValues. For example,
     * day 0 in a leap-year February becomes 29.
     */
    internal fun validateDay(value: Int): Int {
        var result = value
        if (value < 1) {
            result = maxDays[month - 1]
        } else if (value > maxDays[month - 1]) {
            result = 1
        }

        return result
    }

    /**
     * 0 wraps to 12 and 13 wraps to 1.
     */
    internal fun validateMonth(value: Int): Int {
        var result = value
        if (value < 1) {
            result = 12
        } else if (value > 12) {
            result = 1
        }

        return result
    }

    /**
     * Years are kept within 1930 to 2030, and a value past either bound jumps to the other one.
     */
    internal fun validateYear(value: Int): Int {
        var result = value
        if (value < 1930) {
            result = 2030
        } else if (value > 2030) {
            result = 1930
        }

        return result
    }
}
