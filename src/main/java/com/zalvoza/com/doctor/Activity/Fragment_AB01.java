/*
 * Shows a week-long date range and a doctor spinner for the host activity, keeping the week's
 * start as a yyyy-MM-dd string under the preference key EXT_START_DATE. onCreateView moves any
 * stored start to the Monday of its week, or stores the current week's Monday, and then
 * getDataFromService writes that start and the day six days later into the two labels. The
 * previous and next arrows move the stored start by seven days, the date picker stores the Monday
 * of the chosen week, and the spinner forwards a changed doctor; each of these then calls the
 * host's getDataFrom. The doctor list is read as JSON from preferences when the host calls
 * initDocSpinner.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The host activity must be a FragmentBaseActivity (for preferenceManage) and a FragmentActivity
 * (for the support fragment manager the picker is shown on), and it must implement
 * FragmentInterface. Each of these is reached by a cast on getActivity(), so a different host
 * throws ClassCastException.
 */
public class Fragment_AB01 extends ListFragment {
    private Activity activity;
    private LinearLayout lineDatePicker;
    private TextView lblStartDay, lblEndDay;
    private SharedPreferenceManage preferenceManage;
    /**
     * One formatter and one calendar are shared by the click handlers and helpers, so every use
     * first re-applies the pattern it needs. getCurrentWeekMondayDate, for example, leaves the
     * pattern at yyyy-MM-dd.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
    private Calendar calendar = Calendar.getInstance();
    private Spinner spinnerDoc;
    private ArrayList<SpinnerSourceEntity> entities;
    /**
     * True until the first initDocSpinner call, which skips moving the selection; later calls
     * select the default doctor.
     */
    private boolean firstIn = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_ab01, container, false);
        spinnerDoc = (Spinner) view.findViewById(R.id.spinnerDoctor);
        //这里要设置一下缓存TAG,否则Spinner初始化时会回调监听
        spinnerDoc.setTag(R.id.spinnerDoctor, 0);
        //初始化Doctor Spinner
        ((FragmentInterface)getActivity()).setSpinner(spinnerDoc);
        lineDatePicker = (LinearLayout) view.findViewById(R.id.lineDatePicker);
        ImageView btnPre = (ImageView) view.findViewById(R.id.btnPreview);
        ImageView btnNext = (ImageView) view.findViewById(R.id.btnNext);
        lblStartDay = (TextView) view.findViewById(R.id.lblStartDay);
        lblEndDay = (TextView) view.findViewById(R.id.lblEndDay);
        // Used for every read and write of EXT_START_DATE in this fragment; Fragment_AB02 reads
        // and writes the same key.
        preferenceManage = ((FragmentBaseActivity) getActivity()).preferenceManage;
        // 得到当前的SharedPF里的日期
        String startDate = preferenceManage.getSharedContent("EXT_START_DATE");
        // When getSharedContent returns the string FAILED, there is no usable start, so the
        // current week's Monday is saved instead.
        if (startDate.equals("FAILED")) {
            preferenceManage.updateShared("EXT_START_DATE", getCurrentWeekMondayDate());
        } else {
            Calendar mCurrentDate = Calendar.getInstance();
            // Re-applied because the shared formatter may still hold MM/dd from an earlier label
            // update.
            simpleDateFormat.applyPattern("yyyy-MM-dd");
            try {
                Date date = simpleDateFormat.parse(startDate);
                mCurrentDate.setTime(date);
                // The Monday is taken within a week that starts on Monday, so a Sunday keeps the
                // week it ends.
                mCurrentDate.setFirstDayOfWeek(Calendar.MONDAY);
                mCurrentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                preferenceManage.updateShared("EXT_START_DATE", simpleDateFormat.format(mCurrentDate.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Runs after the step above so the labels show the Monday, not the raw stored day.
        getDataFromService();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date selectDate = null;

                try {
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                    // Moves the stored start forward one week. A stored FAILED or other
                    // unparseable value throws here, and the catch starts from the current week's
                    // Monday instead, so the result is next week's Monday.
                    selectDate = simpleDateFormat.parse(preferenceManage.getSharedContent("EXT_START_DATE"));
                    calendar.setTime(selectDate);
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                    preferenceManage.updateShared("EXT_START_DATE", simpleDateFormat.format(calendar.getTime()));
                } catch (Exception e) {
                    try {
                        // getCurrentWeekMondayDate leaves the shared formatter on yyyy-MM-dd,
                        // which this parse relies on.
                        selectDate = simpleDateFormat.parse(getCurrentWeekMondayDate());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    calendar.setTime(selectDate);
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                    preferenceManage.updateShared("EXT_START_DATE", simpleDateFormat.format(calendar.getTime()));
                }
                ((FragmentInterface) getActivity()).getDataFrom();
                // Refreshes the labels from the newly stored start after the host's getDataFrom
                // has been asked to reload.
                getDataFromService();
            }
        });
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date selectDate = null;
                try {
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                    selectDate = simpleDateFormat.parse(preferenceManage.getSharedContent("EXT_START_DATE"));
                    calendar.setTime(selectDate);
                    // Calendar.add carries across month ends, so a start on day 3 that follows a
                    // 30-day month becomes day 26 of that month.
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                    preferenceManage.updateShared("EXT_START_DATE", simpleDateFormat.format(calendar.getTime()));
                } catch (Exception e) {
                    try {
                        selectDate = simpleDateFormat.parse(getCurrentWeekMondayDate());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    calendar.setTime(selectDate);
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                    preferenceManage.updateShared("EXT_START_DATE", simpleDateFormat.format(calendar.getTime()));
                    e.printStackTrace();
                }
                ((FragmentInterface) getActivity()).getDataFrom();
                getDataFromService();
            }
        });
        /**
         * 主页 预约切换医生
         */
        spinnerDoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag caches the last handled position. Because it starts at 0, the spinner's
                // own initial selection of item 0 does nothing, and only a real change updates the
                // tag, passes the doctor to the host and asks it to reload.
                if (Integer.parseInt(spinnerDoc.getTag(R.id.spinnerDoctor).toString()) != position) {
                    spinnerDoc.setTag(R.id.spinnerDoctor, position);
                    ((FragmentInterface)getActivity()).setDoctorSelected((SpinnerSourceEntity) parent.getSelectedItem());
                    ((FragmentInterface) getActivity()).getDataFrom();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lineDatePicker.setOnClickListener(onDatePickerClick);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * These field initialisers run once, when the fragment is constructed, so the picker always
     * opens on that day rather than on the stored start or the day of the click.
     */
    private View.OnClickListener onDatePickerClick = new View.OnClickListener() {
        Calendar mCurrentDate = Calendar.getInstance();
        int orgYear = mCurrentDate.get(Calendar.YEAR);
        int orgMonth = mCurrentDate.get(Calendar.MONTH);
        int orgDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);

        @Override
        public void onClick(View v) {
            com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog = com.fourmob.datetimepicker.date.DatePickerDialog.newInstance(new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog, int year, int month, int dayofMonth) {
                    // The picker's month is zero-based, so month 2 becomes "03"; month and day are
                    // zero-padded to match yyyy-MM-dd.
                    String day = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", dayofMonth);
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                        simpleDateFormat.applyPattern("yyyy-MM-dd");
                        Date selectDate = simpleDateFormat.parse(day);
                        Calendar c = Calendar.getInstance();
                        c.setTime(selectDate);
                        // Stores the Monday of the chosen week, found the same way as in
                        // onCreateView. The labels are set here directly rather than through
                        // getDataFromService.
                        c.setFirstDayOfWeek(Calendar.MONDAY);
                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        preferenceManage.updateShared("EXT_START_DATE", simpleDateFormat.format(c.getTime()));
                        simpleDateFormat.applyPattern("MM/dd");
                        lblStartDay.setText(simpleDateFormat.format(c.getTime()));
                        // In a week that starts on Monday, SUNDAY is six days after the Monday,
                        // the same as getDataFromService.
                        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        lblEndDay.setText(simpleDateFormat.format(c.getTime()));
                        ((FragmentInterface) getActivity()).getDataFrom();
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
    };

    /**
     * Builds a day string from a platform picker's year, zero-based month plus one, and day of
     * month. It then stores the Monday of that week, sets both labels and asks the host to reload.
     * A ParseException leaves preferences and labels unchanged.
     */
    private class OnOkClickListener implements DialogInterface.OnClickListener {
        private android.app.DatePickerDialog picker = null;

        public OnOkClickListener(android.app.DatePickerDialog picker) {
            this.picker = picker;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String day = picker.getDatePicker().getYear() + "/" + String.format("%02d", (picker.getDatePicker().getMonth() + 1)) + "/" + String.format("%02d", picker.getDatePicker().getDayOfMonth());
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                simpleDateFormat.applyPattern("yyyy-MM-dd");
                Date selectDate = simpleDateFormat.parse(day);
                Calendar c = Calendar.getInstance();
                c.setTime(selectDate);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                preferenceManage.updateShared("EXT_START_DATE", simpleDateFormat.format(c.getTime()));
                simpleDateFormat.applyPattern("MM/dd");
                lblStartDay.setText(simpleDateFormat.format(c.getTime()));
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                c.add(Calendar.DAY_OF_MONTH, 7);
                lblEndDay.setText(simpleDateFormat.format(c.getTime()));
                ((FragmentInterface) getActivity()).getDataFrom();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 获取当前日期的星期一
     */
    private String getCurrentWeekMondayDate() {
        Calendar mCurrentDate = Calendar.getInstance();
        // With Monday as the first day of the week, setting DAY_OF_WEEK to MONDAY picks the Monday
        // on or before today. For a Sunday that means six days back, even in a locale whose weeks
        // start on Sunday.
        mCurrentDate.setFirstDayOfWeek(Calendar.MONDAY);
        mCurrentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        simpleDateFormat.applyPattern("yyyy-MM-dd");
        String date = simpleDateFormat.format(mCurrentDate.getTime());
        return date;
    }

    /**
     * 根据SharedPF里的开始日期刷新显示的起止日期
     */
    private void getDataFromService() {
        // Despite its name, this only reads the stored start and updates the two labels. A FAILED
        // value falls back to the current Monday for display, without storing it.
        String displayDateStart = preferenceManage.getSharedContent("EXT_START_DATE");
        if (displayDateStart.equals("FAILED")) {
            displayDateStart = getCurrentWeekMondayDate();
        }
        try {
            simpleDateFormat.applyPattern("yyyy-MM-dd");
            Date startDay = simpleDateFormat.parse(displayDateStart);
            simpleDateFormat.applyPattern("MM/dd");
            lblStartDay.setText(simpleDateFormat.format(startDay.getTime()));
            // Reuses the shared calendar field, overwriting whatever the arrow handlers last set
            // on it.
            calendar.setTime(startDay);
            // The end label is the start plus six days, which is the Sunday when the start is a
            // Monday. For example, a start on day 28 of a 30-day month ends on day 4 of the next
            // month.
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            lblEndDay.setText(simpleDateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public TextView getLblStartDay() {
        return lblStartDay;
    }

    public void setLblStartDay(TextView lblStartDay) {
        // Replacing the view changes which TextView getDataFromService and the date picker write
        // the start label to.
        this.lblStartDay = lblStartDay;
    }

    /**
     * 设置Spinner
     */
    private void initDoctorSpinner() {
        // Rebuilt from entities on every initDocSpinner call. getDropDownView inflates a new row
        // for each item instead of reusing convertView, and it shows the icon only on the row at
        // the spinner's current selection.
        ArrayAdapter<SpinnerSourceEntity> adapter = new ArrayAdapter<SpinnerSourceEntity>(getActivity(), R.layout.itemlist_spinner_gray_font, entities) {
            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                View view = activity.getLayoutInflater().inflate(R.layout.itemlist_core01, parent, false);
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setText(entities.get(position).getText());
                if (spinnerDoc.getSelectedItemPosition() == position)
                    view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.itemlist_core01);
        spinnerDoc.setAdapter(adapter);
    }

    /**
     * 初始化Doc SPINNER 由Activity传入默认选择项
     */
    public void initDocSpinner(final String defaultSelect) {
        // spinnerDoc is only assigned in onCreateView, so this must run after it. Any exception,
        // such as an unparseable doctor list, is printed and stops the update.
        try {
            getDocSpinnerSource();
            initDoctorSpinner();
            if (!firstIn) {
                int scrollTo = 0;
                // Finds the first entity whose value equals defaultSelect. With no match,
                // including a null defaultSelect, position 0 is selected.
                for (int i = 0; i < entities.size(); i++) {
                    if (entities.get(i).getValue().equals(defaultSelect)) {
                        scrollTo = i;
                        break;
                    }
                }
                spinnerDoc.setSelection(scrollTo);
            } else {
                // The first call only builds the adapter and keeps the spinner's default
                // selection.
                firstIn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDocSpinnerSource() {
        Type arrayListType = new TypeToken<ArrayList<ResponseEntity>>() {
        }.getType();
        // The doctor list is the JSON saved under SHARED_DOCTOR_LIST, turned into spinner entries
        // by Utility.buildSpinnerSource.
        String json = ((FragmentBaseActivity) getActivity()).preferenceManage.getSharedContent("SHARED_DOCTOR_LIST");
        Gson gson = new Gson();
        entities = Utility.buildSpinnerSource((ArrayList<ResponseEntity>) gson.fromJson(json, arrayListType), false);
    }

    /**
     * Callbacks the host activity implements. setSpinner receives the doctor spinner from
     * onCreateView, setDoctorSelected receives a changed doctor, and getDataFrom is called after
     * each change of week or doctor.
     */
    public interface FragmentInterface {
        public Spinner getDoctorSelected();
        public void setDoctorSelected(SpinnerSourceEntity entity);
        public ResponseEntity getPatient();
        public SpinnerSourceEntity getWorkplaceSelected();
        public void setSpinner(Spinner spinner);
        public void getDataFrom();
    }
}
