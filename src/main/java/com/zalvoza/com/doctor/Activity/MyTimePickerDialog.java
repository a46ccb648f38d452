/*
 * An AlertDialog that implements the dialog-click and time-change listener types, but both
 * callbacks have empty bodies and the protected constructor only passes the context on.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    protected MyTimePickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int i, int i1) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
