/*
 * Shows one day at a time as MM/dd plus a weekday name, keeping the selected day in the day field
 * as yyyy-MM-dd. onCreateView starts from the preference key EXT_START_DATE, the same key
 * Fragment_AB01 stores its week's Monday under, or from today when the key holds FAILED. The
 * previous and next arrows and the date picker change day, write it back to EXT_START_DATE, pass
 * it to the host through setCurrentSelectDay, and call refreshPage so the host can reload for that
 * day.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_AB00;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The host activity must implement FragmentAB02Interface, extend FragmentBaseActivity and be a
 * FragmentActivity, because each is reached by a cast on getActivity().
 */
public class Fragment_AB02 extends ListFragment {
    private ListView lvBook;
    /**
     * day is the shown day as yyyy-MM-dd and is the value every arrow click starts from.
     */
    private String day, week;
    private TextView lblStartDay;
    private Adapter_AB00 adapter_ab01;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ab02, container, false);
        ImageView btnPre = (ImageView) view.findViewById(R.id.btnPreview);
        ImageView btnNext = (ImageView) view.findViewById(R.id.btnNext);
        lblStartDay = (TextView) view.findViewById(R.id.lblStartDay);
        String date = ((FragmentBaseActivity) getActivity()).preferenceManage.getSharedContent("EXT_START_DATE");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // A stored day is shown as it is, without moving to a Monday, and is passed to the host.
        // With FAILED, today is shown but is neither stored nor passed to the host.
        if (!date.equals("FAILED")) {
            try {
                Date selectDate = simpleDateFormat.parse(date);
                c.setTime(selectDate);
                day = date;
                ((FragmentAB02Interface) getActivity()).setCurrentSelectDay(day);
                simpleDateFormat.applyPattern("MM/dd");
                lblStartDay.setText(simpleDateFormat.format(selectDate) + "\t" + getDayOfWeek(c));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            day = simpleDateFormat.format(c.getTime());
            simpleDateFormat.applyPattern("MM/dd");
            lblStartDay.setText(simpleDateFormat.format(c.getTime()) + "\t" + getDayOfWeek(c));
        }
        LinearLayout lineDateSelect = (LinearLayout) view.findViewById(R.id.btnDateSelect);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshPage is called after this try, so the host is asked to reload even when
                // day failed to parse and nothing changed.
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                    Date selectDate = simpleDateFormat.parse(day);
                    Calendar c = Calendar.getInstance();
                    c.setTime(selectDate);
                    // Calendar.add carries across month and year ends, so day 1 of a month becomes
                    // the last day of the previous month.
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    day=simpleDateFormat.format(c.getTime());
                    ((FragmentBaseActivity) getActivity()).preferenceManage.updateShared
                            ("EXT_START_DATE", simpleDateFormat.format(c.getTime()));
                    simpleDateFormat.applyPattern("MM/dd");
                    lblStartDay.setText(simpleDateFormat.format(c.getTime()) + "\t" + getDayOfWeek(c));
                    // The pattern is switched back so the host receives yyyy-MM-dd, not the MM/dd
                    // label text.
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                    ((FragmentAB02Interface)getActivity()).setCurrentSelectDay(simpleDateFormat.format(c.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ((FragmentAB02Interface)getActivity()).refreshPage();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                    Date selectDate = simpleDateFormat.parse(day);
                    Calendar c = Calendar.getInstance();
                    c.setTime(selectDate);
                    // Same steps as the previous arrow, with one day added instead of taken away.
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    day=simpleDateFormat.format(c.getTime());
                    ((FragmentBaseActivity) getActivity()).preferenceManage.updateShared
                            ("EXT_START_DATE", simpleDateFormat.format(c.getTime()));
                    simpleDateFormat.applyPattern("MM/dd");
                    lblStartDay.setText(simpleDateFormat.format(c.getTime()) + "\t" + getDayOfWeek(c));
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                    ((FragmentAB02Interface)getActivity()).setCurrentSelectDay(simpleDateFormat.format(c.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ((FragmentAB02Interface)getActivity()).refreshPage();
            }
        });
        lineDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed on each click, so unlike the picker in Fragment_AB01, this one always
                // opens on today.
                Calendar mCurrentDate = Calendar.getInstance();
                int orgYear = mCurrentDate.get(Calendar.YEAR);
                int orgMonth = mCurrentDate.get(Calendar.MONTH);
                int orgDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);
                com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog = com.fourmob.datetimepicker.date.DatePickerDialog.newInstance(new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog, int year, int month, int dayofMonth) {
                        // The picker's month is zero-based, so month 0 becomes "01".
                        String day = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", dayofMonth);
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                            simpleDateFormat.applyPattern("yyyy-MM-dd");
                            Date selectDate = simpleDateFormat.parse(day);
                            Calendar c = Calendar.getInstance();
                            c.setTime(selectDate);
                            // Qualified with Fragment_AB02.this because the local day string
                            // shadows the field. The chosen day is kept exactly, without moving to
                            // a Monday.
                            Fragment_AB02.this.day = simpleDateFormat.format(c.getTime());
                            ((FragmentAB02Interface) getActivity()).setCurrentSelectDay(Fragment_AB02.this.day);
                            ((FragmentBaseActivity) getActivity()).preferenceManage.updateShared
                                    ("EXT_START_DATE", simpleDateFormat.format(c.getTime()));
                            simpleDateFormat.applyPattern("MM/dd");
                            lblStartDay.setText(simpleDateFormat.format(c.getTime()) + "\t"
                                    + getDayOfWeek(c));
                            ((FragmentAB02Interface)getActivity()).refreshPage();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, orgYear, orgMonth, orgDay, false);
                datePickerDialog.setVibrate(false);
                datePickerDialog.setYearRange(1970, 2035);
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "DATEPICKER_TAG");
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Maps Calendar's DAY_OF_WEEK constants, SUNDAY (1) through SATURDAY (7), to Chinese weekday
     * names; any other value returns an empty string.
     */
    private String getDayOfWeek(Calendar cal) {
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String week = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                week = "周日";
                break;
            case Calendar.MONDAY:
                week = "周一";
                break;
            case Calendar.TUESDAY:
                week = "周二";
                break;
            case Calendar.WEDNESDAY:
                week = "周三";
                break;
            case Calendar.THURSDAY:
                week = "周四";
                break;
            case Calendar.FRIDAY:
                week = "周五";
                break;
            case Calendar.SATURDAY:
                week = "周六";
                break;
        }
        return week;
    }
    /**
     * Callbacks the host implements: setCurrentSelectDay receives each new day as yyyy-MM-dd, and
     * refreshPage is called after every arrow click or picked date.
     */
    public interface FragmentAB02Interface {
        public void refreshPage();
        public void setCurrentSelectDay(String value);
        public String getCurrentSelectDay();
    }
}
