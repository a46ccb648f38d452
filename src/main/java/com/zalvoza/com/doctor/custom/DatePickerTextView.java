/*
 * An EditText that never opens a soft keyboard and instead shows a date picker dialog when tapped.
 * The dialog starts on the date already in the field, parsed as year-month-day, or on today if the
 * field is empty. The chosen date is written back into the field in that same form with a
 * two-digit month and day, so the next tap can read it again. Each constructor sets this up only
 * outside the layout editor, and the host context must be a FragmentActivity because the dialog is
 * shown through its fragment manager.
 */
package com.zalvoza.com.doctor.custom;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class DatePickerTextView extends EditText implements DatePickerDialog.OnDateSetListener , View.OnClickListener {
    /**
     * Kept for the dialog's fragment manager; it stays null in edit mode because the constructors
     * skip setup there.
     */
    protected Context m_Context;

	public DatePickerTextView(Context context) {
		super(context);
		if (!isInEditMode()){
			m_Context = context;
			// Input type 0 is TYPE_NULL, so typing is off and text only arrives from the picker.
			setInputType(0);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickMethod(v);
				}
			});
		}
	}

	public DatePickerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()){
			m_Context = context;
			setInputType(0);
			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					onClickMethod(v);
				}
			});
		}
	}

	public DatePickerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
		{
			setInputType(0);
			m_Context = context;
			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					onClickMethod(v);
				}
			});
		}
	}

	public void onClickMethod(View v) {
		if (!isInEditMode()) {
			// Today's date is the fallback when the field holds no text.
			Calendar mCurrentDate = Calendar.getInstance();
			int mYear = mCurrentDate.get(Calendar.YEAR);
			int mMonth = mCurrentDate.get(Calendar.MONTH);
			int mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);
			final TextView textView = ((TextView) v);
			// The text must have at least three parts split on '-', all whole numbers; any other
			// text throws when it is parsed.
			if (textView.getText() != null && !textView.getText().toString().equals("")) {
				String[] timeSegments = textView.getText().toString().split("-");
				mYear = Integer.parseInt(timeSegments[0]);
				// Calendar months count from zero, so stored month 5 becomes index 4 here, and
				// onDateSet adds the 1 back.
				mMonth = Integer.parseInt(timeSegments[1]) - 1;
				mDay = Integer.parseInt(timeSegments[2]);
			}
			DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
					// With month index 2 and day 7, this writes year-03-07; the padding keeps the
					// format that the parser above reads back.
					textView.setText(year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day));
				}
			}, mYear, mMonth, mDay, false);
			datePickerDialog.setVibrate(false);
			datePickerDialog.setYearRange(1970, 2035);
			datePickerDialog.setCloseOnSingleTapDay(true);
			// The cast throws ClassCastException unless the view sits in a FragmentActivity.
			datePickerDialog.show(((FragmentActivity) m_Context).getSupportFragmentManager(), "DATEPICKER_TAG");
		}
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
    }

	@Override
	public void onClick(View v) {

	}
}
