/*
 * Shows one row per work day held in workDayData. The day's COLUMN4 and COLUMN5 flags decide
 * whether its morning and afternoon sections are shown. For each section it picks out the matching
 * entries from bookingData, turns them into PatientEntity lists and gives these to new nested
 * adapters. Each add button writes patient, time slot, day and workplace fields into that day's
 * entity, then starts Activity_AB03 for a result with the entity attached. The buttons need the
 * context to be an Activity that implements both Fragment_AB01.FragmentInterface and
 * Fragment_AB02.FragmentAB02Interface.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_AB03;
import com.zalvoza.com.doctor.Activity.Fragment_AB01;
import com.zalvoza.com.doctor.Activity.Fragment_AB02;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.LinearLayoutAm;
import com.zalvoza.com.doctor.custom.LinearLayoutPm;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class Adapter_AB00 extends BaseCustomerAdapter {
    /**
     * Compared with a booking's COLUMN4 to put it in the morning list. PM_FLAG puts it in the
     * afternoon list.
     */
    public final static String AM_FLAG = "1";
    public final static String PM_FLAG = "2";
    private Context context;
    private ArrayList<ResponseEntity> workDayData;
    private ArrayList<ResponseEntity> bookingData;
    /**
     * Gives the add buttons the current patient and the selected workplace.
     */
    private Fragment_AB01.FragmentInterface parent;
    /**
     * Passed to both nested adapters on every bind. It is true unless the two-argument constructor
     * sets it.
     */
    private boolean m_Clickable = true;

    /**
     * Keeps the given lists by reference, so setDataSource clears and refills the caller's lists.
     * parent is set here only when the context implements Fragment_AB01.FragmentInterface.
     */
    public Adapter_AB00(Context con, ArrayList<ResponseEntity> wd, ArrayList<ResponseEntity> bd) {
        super(con);
        context = con;
        if (con instanceof Fragment_AB01.FragmentInterface)
            parent = (Fragment_AB01.FragmentInterface) con;
        workDayData = wd;
        bookingData = bd;
    }

    /**
     * The context is cast with no check, so a context that does not implement
     * Fragment_AB01.FragmentInterface throws ClassCastException here.
     */
    public Adapter_AB00(Context con) {
        super(con);
        context = con;
        workDayData = new ArrayList<ResponseEntity>();
        parent = (Fragment_AB01.FragmentInterface) context;
        bookingData = new ArrayList<ResponseEntity>();
    }

    /**
     * Same as the one-argument constructor, plus the clickable setting for the nested adapters.
     * The same cast rule applies.
     */
    public Adapter_AB00(Context con, boolean clickable) {
        super(con);
        m_Clickable = clickable;
        context = con;
        workDayData = new ArrayList<ResponseEntity>();
        parent = (Fragment_AB01.FragmentInterface) context;
        bookingData = new ArrayList<ResponseEntity>();
    }

    /**
     * Both lists are replaced and then one refresh is sent. Rows come from t alone; u is only
     * searched when a row is bound.
     */
    public void setDataSource(ArrayList<ResponseEntity> t, ArrayList<ResponseEntity> u) {
        workDayData.clear();
        workDayData.addAll(t);
        bookingData.clear();
        bookingData.addAll(u);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return workDayData.size();
    }

    @Override
    public Object getItem(int i) {
        return workDayData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Only the inflation is skipped for a reused view. The child lookups below run on every
        // bind, because there is no holder.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.itemlist_ab01, null);
        }
        LinearLayoutAm lineAm = (LinearLayoutAm) view.findViewById(R.id.linearlayouttwo);
        LinearLayoutPm linePm = (LinearLayoutPm) view.findViewById(R.id.linearlayoutthird);
        TextView txtOrderRq = (TextView) view.findViewById(R.id.order_rq);
        TextView txtWeekDay = (TextView) view.findViewById(R.id.order_xq);
        ImageButton btnAmAdd = (ImageButton) view.findViewById(R.id.btnAmAdd);
        ImageButton btnPmAdd = (ImageButton) view.findViewById(R.id.btnPmAdd);
        String bookingDay = workDayData.get(i).getCOLUMN1();
        // A work day whose COLUMN4 is "0" has its morning section hidden.
        if (workDayData.get(i).getCOLUMN4().equals("0"))
            lineAm.setVisibility(View.GONE);
        else
            lineAm.setVisibility(View.VISIBLE);
        // COLUMN5 of "0" hides the afternoon section and also the separator inside the morning
        // layout, so no separator is left under the morning section.
        if (workDayData.get(i).getCOLUMN5().equals("0")) {
            linePm.setVisibility(View.GONE);
            lineAm.findViewById(R.id.lineSeparate).setVisibility(View.GONE);
        } else {
            linePm.setVisibility(View.VISIBLE);
            lineAm.findViewById(R.id.lineSeparate).setVisibility(View.VISIBLE);
        }
        // New nested adapters are made on every bind, from bookings filtered by this row's COLUMN1
        // day and the half-day flag.
        Adapter_AB0101 adapter_ab0101 = new Adapter_AB0101(m_Context, getCurrentDayBookingData(bookingDay, AM_FLAG), m_Clickable);
        Adapter_AB0102 adapter_ab0102 = new Adapter_AB0102(m_Context, getCurrentDayBookingData(bookingDay, PM_FLAG), m_Clickable);
        lineAm.setListView(adapter_ab0101);
        linePm.setListView(adapter_ab0102);
        txtWeekDay.setText(workDayData.get(i).getCOLUMN2());
        // The listeners are set again on every bind, so a reused view captures the current
        // position i and not the one it had before.
        btnAmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_AB03.class);
                // If there is no current patient, the patient fields are left as they were, which
                // may be values from an earlier click.
                ResponseEntity r = parent.getPatient();
                if (r != null) {
                    workDayData.get(i).setCOLUMN20(r.getCOLUMN4());
                    workDayData.get(i).setCOLUMN21(r.getCOLUMN10());
                    workDayData.get(i).setCOLUMN22(r.getCOLUMN11());
                    workDayData.get(i).setCOLUMN13(r.getCOLUMN13());
                }
                // The day and weekday are copied into COLUMN26 and COLUMN27, and the morning slot
                // is set to 08:00 to 08:30 before the entity is sent.
                workDayData.get(i).setCOLUMN26(workDayData.get(i).getCOLUMN1());
                workDayData.get(i).setCOLUMN27(workDayData.get(i).getCOLUMN2());
                workDayData.get(i).setCOLUMN24("08:00");
                workDayData.get(i).setCOLUMN25("08:30");
                // This line needs the context to implement Fragment_AB02.FragmentAB02Interface, or
                // it throws ClassCastException.
                intent.putExtra("ORG_BOOK_DATA", ((Fragment_AB02.FragmentAB02Interface) context).getCurrentSelectDay());
                workDayData.get(i).setCOLUMN28(parent.getWorkplaceSelected().getValue());
                // The same workDayData entry that was just changed is attached. The values set
                // here stay on the row's entity after the activity starts.
                intent.putExtra("TRANSFER_DATA_KEY", (Serializable) workDayData.get(i));
                ((Activity) context).startActivityForResult(intent, 65500);
            }
        });
        btnPmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_AB03.class);
                // This reads the patient by casting the context directly, while the morning button
                // uses parent. With the one- and two-argument constructors these are the same
                // object.
                ResponseEntity r = ((Fragment_AB01.FragmentInterface) context).getPatient();
                if (r != null) {
                    workDayData.get(i).setCOLUMN20(r.getCOLUMN4());
                    workDayData.get(i).setCOLUMN21(r.getCOLUMN10());
                    workDayData.get(i).setCOLUMN22(r.getCOLUMN11());
                    workDayData.get(i).setCOLUMN13(r.getCOLUMN13());
                }
                workDayData.get(i).setCOLUMN28(parent.getWorkplaceSelected().getValue());
                workDayData.get(i).setCOLUMN26(workDayData.get(i).getCOLUMN1());
                workDayData.get(i).setCOLUMN27(workDayData.get(i).getCOLUMN2());
                // The afternoon slot is 13:30 to 14:00. Apart from that, and the point where
                // COLUMN28 is set, this matches the morning button.
                workDayData.get(i).setCOLUMN24("13:30");
                workDayData.get(i).setCOLUMN25("14:00");
                intent.putExtra("ORG_BOOK_DATA", ((Fragment_AB02.FragmentAB02Interface) context).getCurrentSelectDay());
                intent.putExtra("TRANSFER_DATA_KEY", (Serializable) workDayData.get(i));
                ((Activity) context).startActivityForResult(intent, 65500);
            }
        });
        return view;
    }

    // Bookings of the given day and half-day (AM_FLAG / PM_FLAG) as patient entries
    private ArrayList<PatientEntity> getCurrentDayBookingData(String currentData, String ampmFlag) {
        // A new list is built on each call, so the nested adapters never share state with
        // bookingData.
        ArrayList<PatientEntity> filterData = new ArrayList<PatientEntity>();
        for (int i = 0; i < bookingData.size(); i++) {
            ResponseEntity r = bookingData.get(i);
            // The match uses exact string equality. For example, a booking with COLUMN24 equal to
            // the row's COLUMN1 and COLUMN4 "1" goes only to the morning list, "2" goes only to
            // the afternoon list, and any other COLUMN4 goes to neither.
            if (r.getCOLUMN24().equals(currentData) && r.getCOLUMN4().equals(ampmFlag)) {
                PatientEntity p = new PatientEntity();
                p.setBookSn(r.getCOLUMN1());
                p.setPatientPhone(r.getCOLUMN16());
                p.setPatientId(r.getCOLUMN22());
                p.setPatientName(r.getCOLUMN9());
                p.setClinic_date(r.getCOLUMN2());
                p.setClinic_time_from(r.getCOLUMN7());
                p.setClinic_time_to(r.getCOLUMN8());
                p.setClinicPlace(r.getCOLUMN21());
                p.setClinic_item_id(r.getCOLUMN10());
                p.setClinic_item(r.getCOLUMN28());
                p.setClinic_item_title(r.getCOLUMN11());
                p.setIsMyPatient(r.getCOLUMN24());
                p.setVisitType(r.getCOLUMN12());
                p.setClinic_place_id(r.getCOLUMN20());
                p.setBookSn(r.getCOLUMN1());
                p.setClinicSn(r.getCOLUMN23());
                p.setDataType(r.getCOLUMN13());
                p.setPatientRemark(r.getCOLUMN19());
                p.setOrderSn(r.getCOLUMN26());
                p.setDoctorId(r.getCOLUMN24());
                p.setDiseaseContent(r.getCOLUMN27());
                filterData.add(p);
            }
        }
        return filterData;
    }
}
