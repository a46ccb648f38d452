/*
 * Lists working days, one row per entry in workDayData, each with its date shown as MM/dd, the
 * weekday text and separate morning and afternoon sections. For every row, getView filters
 * bookingData by that day and by AM_FLAG or PM_FLAG and turns matching rows into PatientEntity
 * objects. These go to fresh Adapter_DA0101 and Adapter_DA0102 instances inside the two sections.
 * A section whose work-day column is "0" is hidden, and the add buttons open Activity_DA03 with
 * the day and which half it is for. setDataSource swaps both lists' contents in place and leaves
 * the refresh to the caller.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DA01;
import com.zalvoza.com.doctor.Activity.Activity_DA03;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.LinearLayoutAm;
import com.zalvoza.com.doctor.custom.LinearLayoutPm;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Adapter_DA01 extends BaseAdapter {

    private Context context; // 运行上下文
    private LayoutInflater inflater; // 视图容器
    private List<ResponseEntity> workDayData;
    private List<ResponseEntity> bookingData;

    /**
     * Row widgets are looked up again on every getView call, so these fields only hold the most
     * recently bound row; click handlers rely on the captured bookingDay instead.
     */
    private LinearLayoutAm lineAm;
    private LinearLayoutPm linePm;

    private TextView txtDate;
    private TextView txtWeekDay;
    private ImageButton btnAmAdd;
    private ImageButton btnPmAdd;

    /**
     * Matched against a booking's COLUMN4 to put it in the morning or the afternoon list.
     */
    public static final String AM_FLAG = "1";
    public static final String PM_FLAG = "2";

    /**
     * One formatter is shared by all rows and switched between patterns, so a pattern must be
     * applied right before each parse or format.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

    /**
     * Both lists are stored by reference; setDataSource later clears and refills these same
     * objects.
     */
    public Adapter_DA01(Activity_DA01 orderActivity, List<ResponseEntity> workDayData_Arg, List<ResponseEntity> bookingData_Arg) {
        this.context = orderActivity;
        workDayData = workDayData_Arg;
        bookingData = bookingData_Arg;
    }

    @Override
    public int getCount() {
        return workDayData.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never enabled as list items; only the buttons and inner lists inside a row
        // react to taps.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return workDayData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itemlist_da01, null);
        }

        lineAm = (LinearLayoutAm)convertView.findViewById(R.id.linearlayouttwo);
        linePm = (LinearLayoutPm)convertView.findViewById(R.id.linearlayoutthird);

        // "0" in COLUMN3 hides the morning section and "0" in COLUMN4 the afternoon one; any other
        // value shows it, which also undoes a hide left on a recycled view.
        if(workDayData.get(position).getCOLUMN3().equals("0")) {
            lineAm.setVisibility(View.GONE);
        } else {
            lineAm.setVisibility(View.VISIBLE);
        }

        if(workDayData.get(position).getCOLUMN4().equals("0")) {
            linePm.setVisibility(View.GONE);
        } else {
            linePm.setVisibility(View.VISIBLE);
        }

        txtDate = (TextView)convertView.findViewById(R.id.order_rq);
        txtWeekDay = (TextView)convertView.findViewById(R.id.order_xq);

        btnAmAdd = (ImageButton)convertView.findViewById(R.id.btnAmAdd);
        btnPmAdd = (ImageButton)convertView.findViewById(R.id.btnPmAdd);

        final String bookingDay = workDayData.get(position).getCOLUMN1();
        String bookingWeekDay = workDayData.get(position).getCOLUMN2();

        // New inner adapters are built on every bind, so each time a row is shown the whole
        // booking list is filtered again for that day.
        Adapter_DA0101 adapter_da0101 = new Adapter_DA0101(context,getCurrentDayBookingData(bookingDay, AM_FLAG));
        Adapter_DA0102 adapter_da0102 = new Adapter_DA0102(context,getCurrentDayBookingData(bookingDay, PM_FLAG));

        lineAm.setListView(adapter_da0101);
        linePm.setListView(adapter_da0102);

        Date date = null;
        try {
            // bookingDay must be in yyyy-MM-dd form; a day with month 03 and day 07 is then shown
            // as 03/07.
            simpleDateFormat.applyPattern("yyyy-MM-dd");
            date = simpleDateFormat.parse(bookingDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        simpleDateFormat.applyPattern("MM/dd");
        txtDate.setText(simpleDateFormat.format(date));

        txtWeekDay.setText(bookingWeekDay);

        btnAmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Activity_DA03.class);
                intent.putExtra("ORG_BOOK_DATA", bookingDay);
                // Tells Activity_DA03 which half of the day the new booking is for; the afternoon
                // button below sends PAGE_PM_FLAG.
                intent.putExtra("PAGE_AM_PM_FLAG", "PAGE_AM_FLAG");

                context.startActivity(intent);
            }
        });

        btnPmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Activity_DA03.class);
                intent.putExtra("ORG_BOOK_DATA", bookingDay);
                intent.putExtra("PAGE_AM_PM_FLAG", "PAGE_PM_FLAG");

                context.startActivity(intent);
            }
        });

        // Logs a timestamp each time a row finishes binding.
        Log.i("TIME COST END", "" + System.currentTimeMillis());

        return convertView;
    }

    /**
     * Copies the new contents into the existing lists without calling notifyDataSetChanged, so the
     * caller must do that to redraw.
     */
    public void setDataSource(List<ResponseEntity> workDayData_Arg, List<ResponseEntity> bookingData_Arg){
        workDayData.clear();
        workDayData.addAll(workDayData_Arg);
        bookingData.clear();
        bookingData.addAll(bookingData_Arg);
    }
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored here because the base class's observable rejects null with an
        // exception.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
    /**
     * Scans every booking and keeps those whose COLUMN2 equals the day and whose COLUMN4 equals
     * the flag; with five bookings, two of them on that day with flag "1", the morning list gets
     * those two in their original order.
     */
    private ArrayList<PatientEntity> getCurrentDayBookingData(String currentData, String ampmFlag){

        ArrayList<PatientEntity> filterData = new ArrayList<PatientEntity>();
        PatientEntity p;

        for(int i = 0; i<bookingData.size(); i++){
            ResponseEntity r = bookingData.get(i);
            if(r.getCOLUMN2().equals(currentData) && r.getCOLUMN4().equals(ampmFlag)){

                // Each match is copied field by field from the positional columns into a new
                // PatientEntity.
                p = new PatientEntity();

                p.setBookSn(r.getCOLUMN1());
                p.setPatientPhone(r.getCOLUMN16());
                p.setPatientId(r.getCOLUMN22());
                p.setPatientName(r.getCOLUMN9());
                p.setClinic_date(r.getCOLUMN2());
                p.setClinic_time_from(r.getCOLUMN7());
                p.setClinic_time_to(r.getCOLUMN8());
                p.setClinicPlace(r.getCOLUMN21());
                p.setClinic_item(r.getCOLUMN28());
                p.setClinic_item_title(r.getCOLUMN11());
                p.setIsMyPatient(r.getCOLUMN24());
                p.setVisitType(r.getCOLUMN12());
                p.setClinic_place_id(r.getCOLUMN20());
                p.setBookSn(r.getCOLUMN1());
                p.setClinicSn(r.getCOLUMN23());
                p.setDataType(r.getCOLUMN13());
                p.setClinic_item_id(r.getCOLUMN10());
                p.setPatientRemark(r.getCOLUMN19());
                p.setOrderSn(r.getCOLUMN26());


                filterData.add(p);
            }
        }
        return filterData;
    }
}
