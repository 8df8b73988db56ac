/*
 * Dialog fragment that shows the platform TimePickerDialog, starting at the current time and
 * following the device's 12/24-hour setting. When the user confirms, onTimeSet forwards the hour
 * and minute to the listener registered through setOnTimeChangedListener. The listener is kept
 * only in a field, so it must be set before show. An instance recreated by the system has no
 * listener and drops the choice.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {

    private OnTimeChangedListener mOnTimeChangedListener;

    /**
     * hourOfDay arrives in 24-hour form, from 0 to 23, whatever display format the dialog uses.
     */
    interface OnTimeChangedListener {
        void onTimeChanged(int hourOfDay, int minute);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Without a registered listener, the chosen time is silently discarded.
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(hourOfDay, minute);
        }
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

}
