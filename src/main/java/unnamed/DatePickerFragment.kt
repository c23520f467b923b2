/*
 * Dialog fragment that shows a date picker seeded from a yyyy-MM-dd string and reports the picked
 * date back as a yyyy-MM-dd string. Callers call configure before the dialog is created, so that
 * currentDate and listener are set. onCreateDialog reads currentDate to choose the starting date.
 * onDateSet sends the result to the listener along with the fragment's tag.
 */
package unnamed

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Build
import android.os.Bundle
import android.widget.DatePicker
import com.dradenia.edcontrols.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    var listener: DateSetListener? = null
    var currentDate: String = ""

    fun configure(currentDate: String, listener: DateSetListener) {
        this.currentDate = currentDate
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        // An empty string, or one that fails to parse, leaves the calendar at the current date.
        if (currentDate != "") {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            var date: Date? = null
            try {
                date = dateFormat.parse(currentDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            if (date != null) c.time = date
        }

        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
             DatePickerDialog(activity, R.style.datepicker, this, year, month, day)
        }else{
            DatePickerDialog(activity, this, year, month, day)
        }
    }

    /**
     * The picker's month is zero-based, so 1 is added before formatting: month 0, day 5 builds
     * "year-1-5", and the parse and format steps pad it to year-01-05.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // Do something with the chosen date
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val date = formatter.format(formatter.parse(year.toString() + "-" + (month + 1) + "-" + day))
        // The listener gets the raw zero-based month, not the adjusted one, together with this
        // fragment's tag.
        listener!!.onDateSet(date, year, month, day, tag!!)
    }


}
