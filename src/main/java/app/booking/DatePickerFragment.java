/*
 * Shows a date picker dialog that opens on today's date and reports the picked day as a Calendar
 * to the listener set with setDateListener. If no listener is set, the choice is dropped.
 */
package app.booking;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.payiq.kilpilahti.R;

public class DatePickerFragment extends DialogFragment {
    private DateSelectedListener dateListener;

    public void setDateListener(DateSelectedListener dateListener) {
        this.dateListener = dateListener;
    }

    public interface DateSelectedListener {
        void onDateSelected(Calendar calendar);
    }

    class DateSetHandler implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.getInstance() starts at the current moment, so only the date fields change
            // and the time of day stays that of now. The month is zero-based, as DatePicker
            // reports it and Calendar expects.
            calendar.set(year,month,day);
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            isoFormat.format(calendar.getTime());
            if(dateListener!=null)
                dateListener.onDateSelected(calendar);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(requireActivity(),R.style.MaterialDatePickerTheme, new DateSetHandler(), year, month, day);
    }


}
