/*
 * Shows a date picker dialog that opens on a given "yyyy-MM-dd" date or on today, and passes the
 * chosen date back to a listener as a zero-padded "yyyy-MM-dd" string along with its raw parts.
 * setListenerAndDate must be called before the dialog is shown, because both callbacks use the
 * listener.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import com.dradenia.edcontrols.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment2 extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public DateSetListener listener;
    public String initialDate = "";

    public void setListenerAndDate(DateSetListener listener, String initialDate) {
        this.listener = listener;
        this.initialDate = initialDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        Date parsedDate;
        // An empty initial date keeps today, and a date that fails to parse also falls back to
        // today.
        if(!this.initialDate.isEmpty()) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                parsedDate = inputFormat.parse(this.initialDate);
            } catch (ParseException e) {
                e.printStackTrace();
                parsedDate = new Date();
            }
            c.setTime(parsedDate);
        }

        // From Lollipop on, the dialog is built with the app's datepicker style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return new DatePickerDialog(getActivity(), R.style.datepicker,this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        else {
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate;
        try {
            // The picker's month is zero-based, hence the +1; parsing and reformatting pads the
            // parts, so month index 2 and day 5 give "-3-5", which comes out as "-03-05". The
            // listener still receives the zero-based month.
            Date date = sdf.parse(year + "-" + (month + 1) + "-" + day);
            formattedDate = sdf.format(date);
            listener.onDateSet(formattedDate, year, month, day);
        } catch (ParseException e) {
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the one that follows picking a date.
        listener.onDatePickerDismissed();
    }
}
