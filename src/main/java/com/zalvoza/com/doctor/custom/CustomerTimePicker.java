package com.zalvoza.com.doctor.custom;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time dialog in 24-hour mode; the callers write the picked time as HH:mm.
 */
public class CustomerTimePicker extends TimePickerDialog {

    public CustomerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute) {
        super(context, callBack, hourOfDay, minute, true);
    }
}
