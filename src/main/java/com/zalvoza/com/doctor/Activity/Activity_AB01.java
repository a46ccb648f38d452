package com.zalvoza.com.doctor.Activity;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_AB00;
import com.zalvoza.com.doctor.adapter.Adapter_AB01;
import com.zalvoza.com.doctor.models.AssistBookResponseEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.zalvoza.com.doctor.tools.WorkPlaceSpinnerBuilder;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The assistant's schedule tab: the bookings of one workplace, either one day for all doctors or
 * one week for one doctor. Unlike Activity_AA03 there is no application to arrange, and the
 * booking rows open Activity_AB02 for editing.
 */
public class Activity_AB01 extends FragmentTabBaseActivity implements
        Fragment_AB01.FragmentInterface, Fragment_AB02.FragmentAB02Interface, Adapter_AB01.Adapter_AB01_Interface {

    public enum searchType {
        day, doc
    }

    private Spinner workplaceSpinner;
    private ListView lvBook;
    private TextView lblNoResult;
    private String currentSelectDay;

    private PtrClassicFrameLayout ptrRefresh;
    private PtrClassicFrameLayout ptrNoResult;

    Fragment_AB01 fragment_ab01 = new Fragment_AB01();
    Fragment_AB02 fragment_ab02 = new Fragment_AB02();

    private Spinner m_DocSpinner;
    /**
     * The mode before the first toggle in onCreate, which flips it to day mode.
     */
    private searchType st = searchType.doc;
    /**
     * Starts empty, so the first week-mode fetch sends no doctorId.
     */
    private SpinnerSourceEntity doctorSelected = new SpinnerSourceEntity();

    private String EXT_START_DATE = "EXT_START_DATE";

    /**
     * Activity_AB04, Activity_AA02 and Activity_AA03 send this after a booking changed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDataFromServer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_ab01, R.layout.activity_ab01, false);

        // The schedule opens on today. The week mode moves the stored day to its Monday.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentSelectDay = sDateFormat.format(new Date());
        preferenceManage.updateShared(EXT_START_DATE, currentSelectDay);

        workplaceSpinner = (Spinner) findViewById(R.id.spinner_workplace);
        lvBook = (ListView) findViewById(R.id.lvBook);
        lblNoResult = (TextView) findViewById(R.id.lblNoResult);
        ptrRefresh = (PtrClassicFrameLayout) findViewById(R.id.ptrRefresh);
        ptrNoResult = (PtrClassicFrameLayout) findViewById(R.id.ptrRefreshNoResult);
        ptrRefresh.setPtrHandler(m_ptrHandler);
        ptrNoResult.setPtrHandler(m_ptrHandler);

        initWorkplaceSpinner();
        registerReceiver(refreshReceiver, new IntentFilter("com.zalvoza.doctor.ACTION_REFRESH_ASSIST_BOOK_REFRESH"));

        // Loads the day fragment, sets the mode icon and starts the first fetch.
        btnSearch_onClick(findViewById(R.id.lblSearchType));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * The workplace choice is saved under the same key as Activity_AA01's, so both tabs open on
     * the same workplace. A new workplace has other doctors, so the doctor choice is dropped.
     */
    private void initWorkplaceSpinner() {
        final ArrayList<SpinnerSourceEntity> dataSource = WorkPlaceSpinnerBuilder.buildWorkplaceSource(this);
        ArrayAdapter<SpinnerSourceEntity> spinnerAdapter = new ArrayAdapter<SpinnerSourceEntity>(this, R.layout.spinner_da01, dataSource) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.itemlist_core01, parent, false);
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setText(dataSource.get(position).getText());
                if (workplaceSpinner.getSelectedItemPosition() == position) {
                    view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                }
                return view;
            }
        };
        spinnerAdapter.setDropDownViewResource(R.layout.itemlist_core01);

        // The tag holds the position last loaded, so the selection report made when the adapter is
        // set does not load twice.
        workplaceSpinner.setTag(R.id.spinner_workplace, 0);
        workplaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SpinnerSourceEntity sourceEntity = (SpinnerSourceEntity) adapterView.getSelectedItem();
                preferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_VALUE, sourceEntity.getValue());
                if (Integer.parseInt(workplaceSpinner.getTag(R.id.spinner_workplace).toString()) != i) {
                    workplaceSpinner.setTag(R.id.spinner_workplace, i);
                    doctorSelected = new SpinnerSourceEntity();
                    getDataFromServer();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        workplaceSpinner.setAdapter(spinnerAdapter);

        String defaultSelection = preferenceManage.getSharedContent(Activity_DA01.EXT_WORKPLACE_VALUE);
        for (int i = 0; i < dataSource.size(); i++) {
            if (defaultSelection.equals(dataSource.get(i).getValue())) {
                workplaceSpinner.setTag(R.id.spinner_workplace, i);
                workplaceSpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void setDoctorSelected(SpinnerSourceEntity doctor) {
        doctorSelected = doctor;
    }

    @Override
    public Spinner getDoctorSelected() {
        return this.m_DocSpinner;
    }

    @Override
    public SpinnerSourceEntity getWorkplaceSelected() {
        return (SpinnerSourceEntity) workplaceSpinner.getSelectedItem();
    }

    @Override
    public void setSpinner(Spinner spinner) {
        m_DocSpinner = spinner;
    }

    /**
     * No application is being arranged here.
     */
    @Override
    public ResponseEntity getPatient() {
        return null;
    }

    @Override
    public void getDataFrom() {
        getDataFromServer();
    }

    @Override
    public void setCurrentSelectDay(String day) {
        currentSelectDay = day;
    }

    @Override
    public String getCurrentSelectDay() {
        return currentSelectDay;
    }

    @Override
    public void refreshPage() {
        getDataFromServer();
    }

    @Override
    public searchType getSelectMode() {
        return st;
    }

    /**
     * 65500 returns from adding a booking (Activity_AB03), 0xff78 from editing or deleting one
     * (Activity_AB02).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 65500 || requestCode == 0xff78) && resultCode == RESULT_OK) {
            getDataFromServer();
        }
    }

    public void btnSearch_onClick(final View view) {
        if (st == searchType.day) {
            st = searchType.doc;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.lineMain, fragment_ab01).commit();
            view.setBackgroundResource(R.drawable.icon_search_by_doc);
        } else {
            st = searchType.day;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.lineMain, fragment_ab02).commit();
            view.setBackgroundResource(R.drawable.icon_search_by_date);
        }
        getDataFromServer();
    }

    public void getDataFromServer() {
        // With no stored workplaces there is nothing to ask for.
        if (workplaceSpinner.getSelectedItem() == null) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = Utility.loadingDialog(this);
        progressDialog.show();

        RequestParams params = new RequestParams();
        String searchDay = preferenceManage.getSharedContent(EXT_START_DATE);
        String url;
        if (st == searchType.day) {
            url = HttpUrlTools.GET_ASSIST_BOOK_LIST_BY_DATE;
            // A booking added from a day row gets the day that is shown, also after the date
            // picker or a change from week mode.
            currentSelectDay = searchDay;
        } else {
            url = HttpUrlTools.GET_ASSIST_BOOK_LIST;
            if (doctorSelected.getValue() != null && !doctorSelected.getValue().equals("")) {
                params.add("doctorId", doctorSelected.getValue());
            }
        }
        params.add("searchBookDate", searchDay);
        params.add("searchOrgId", getWorkplaceSelected().getValue());

        BatonRestClient.get(this, url, params, new TAsyncResponse<AssistBookResponseEntity>() {
            @Override
            public void processData(AssistBookResponseEntity o) {
                progressDialog.dismiss();
                ptrRefresh.refreshComplete();
                ptrNoResult.refreshComplete();
                if (o == null) {
                    return;
                }
                // The doctor list is stored before the spinner is rebuilt from it; Activity_AB02
                // reads it too.
                preferenceManage.updateShared("SHARED_DOCTOR_LIST", gson.toJson(o.getDocList()));
                if (st == searchType.doc) {
                    showResult(o.getDispBookDate().size() == 0, R.string.blank_list_012);
                    // Clickable rows, so a booking opens Activity_AB02.
                    Adapter_AB01 adapter_ab01 = new Adapter_AB01(Activity_AB01.this);
                    lvBook.setAdapter(adapter_ab01);
                    adapter_ab01.setDataSource(o.getDispBookDate(), o.getData());
                    fragment_ab01.initDocSpinner(doctorSelected.getValue());
                    // The week of the first doctor is shown when none is chosen yet, so the list
                    // and the spinner agree.
                    if (doctorSelected.getValue() == null && m_DocSpinner.getAdapter().getCount() > 0) {
                        doctorSelected = (SpinnerSourceEntity) m_DocSpinner.getSelectedItem();
                        getDataFromServer();
                    }
                } else {
                    showResult(o.getDocList().size() == 0, R.string.blank_list_010);
                    Adapter_AB00 adapter_ab00 = new Adapter_AB00(Activity_AB01.this);
                    lvBook.setAdapter(adapter_ab00);
                    adapter_ab00.setDataSource(o.getDocList(), o.getData());
                }
            }
        }, false);
    }

    private void showResult(boolean isEmpty, int emptyMessageId) {
        if (isEmpty) {
            lblNoResult.setText(emptyMessageId);
            ptrNoResult.setVisibility(View.VISIBLE);
            ptrRefresh.setVisibility(View.GONE);
        } else {
            ptrNoResult.setVisibility(View.GONE);
            ptrRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the result frame and the no-result frame refetch for the current mode.
     */
    private PtrHandler m_ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
        }

        @Override
        public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
            getDataFromServer();
        }
    };
}
