/*
 * Shows a date picker dialog that starts on a given date and reports the picked date, with the tag
 * it was shown under, to the hosting activity if that activity implements DateSetListener. The
 * date comes from the constructor or setDate before the dialog is built. show stores the tag so
 * onDateSet can pass it back, which lets one activity tell several pickers apart. The listener is
 * taken on attach and cleared on detach, so a pick made while detached is dropped.
 */
package com.rallalin.clspsm.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import com.rallalin.clspsm.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private Date date;
    /**
     * Replaced by the tag given to show; "fragment" is reported only if show(FragmentManager,
     * String) was never called.
     */
    private String tag = "fragment";

    public interface DateSetListener {
        void onDateSet(Date date, String tag);
    }

    private DateSetListener listener;

    public DatePickerFragment() {
        // Required empty public constructor
    }

    public DatePickerFragment(Date date) {
        this.date = date;
    }

    public void setDate(Date date){
        this.date = date;
    }

    @Override
    public void onAttach(Activity activity) {
        // An activity that does not implement DateSetListener leaves listener null, and every pick
        // is then ignored.
        if(activity instanceof DateSetListener){
            this.listener = (DateSetListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // date is set by the constructor or setDate. After recreation it is null, the dialog
        // starts from today and then gets back the date it showed from its saved state.
        if (date != null) calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // From Lollipop on the dialog uses the app's own picker theme; older versions get the
        // default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, this, year, month, day);
        }else {
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (this.listener != null) {
            // Calendar.getInstance starts from now, so the returned Date carries the current time
            // of day, not midnight; month stays zero-based as Calendar expects.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);

            this.listener.onDateSet(cal.getTime(), tag);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Stored before super.show so onDateSet reports the same tag the fragment was added under.
        this.tag = tag;
        super.show(manager, tag);
    }
}
