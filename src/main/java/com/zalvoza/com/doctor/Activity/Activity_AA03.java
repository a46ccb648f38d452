/*
 * Lets the user pick a new booking slot for the patient record passed in through the intent,
 * searching by doctor or by date. onCreate stores a starting search date in shared preferences and
 * sets an initial mode. setValue then calls btnSearch_onClick, which flips that mode, swaps the
 * matching fragment into lineMain and runs the first fetch. The fragments call back through the
 * implemented interfaces to read the patient, set the doctor or day, or ask for a reload. Each
 * fetch reads the stored date, calls the by-doctor or by-date endpoint and rebuilds the list
 * adapter from the response.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class for the reservation page
 */
public class Activity_AA03 extends FragmentBaseActivity implements
        Fragment_AB01.FragmentInterface, Fragment_AB02.FragmentAB02Interface, Adapter_AB01.Adapter_AB01_Interface {

    private ResponseEntity bookDetail;
    private TextView lblPatientName;
    private TextView lblPatientPhone;
    private TextView lblDoctorName;
    private TextView lblBookDate;
    private TextView lblSearchType;
    private ListView lvBook;
    private String currentSelectDay;
    private TextView lblNoResult;

    private PtrClassicFrameLayout ptrRefresh;
    private PtrClassicFrameLayout ptrNoResult;

    Fragment_AB01 fragment_ab01 = new Fragment_AB01();
    Fragment_AB02 fragment_ab02 = new Fragment_AB02();

    private Spinner m_DocSpinner;
    private Activity_AB01.searchType st;
    private SpinnerSourceEntity doctorSelected = new SpinnerSourceEntity();

    /**
     * While true, a by-doctor fetch sends the booked doctor's COLUMN3 as doctorId, and the
     * response preselects that doctor in the spinner. It is reset to true each time by-doctor mode
     * is entered.
     */
    private Boolean isFirstIn = true;

    /**
     * Shared-preference key for the search start date; onCreate writes it and getDataFromServer
     * reads it on every request.
     */
    private String EXT_START_DATE = "EXT_START_DATE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "", R.layout.activity_aa03, true);

        getFragmentManager().beginTransaction();
        bookDetail = (ResponseEntity) this.getIntent().getSerializableExtra(
                "TRANSFER_DATA_KEY");

        SimpleDateFormat sDateFormat = new SimpleDateFormat();

        // When COLUMN9 holds this fixed text instead of a date, the search starts one day after
        // today, formatted as yyyy-MM-dd; otherwise COLUMN9 itself is the start day.
        if (bookDetail.getCOLUMN9().equals("尽早安排")) {
            Calendar mCurrentDate = Calendar.getInstance();
            mCurrentDate.add(Calendar.DATE, 1);
            sDateFormat.applyPattern("yyyy-MM-dd");
            currentSelectDay = sDateFormat.format(mCurrentDate.getTime());

            preferenceManage.updateShared(EXT_START_DATE, currentSelectDay);

        } else {
            currentSelectDay = bookDetail.getCOLUMN9();

            preferenceManage.updateShared(EXT_START_DATE, bookDetail.getCOLUMN9());
        }

        // This is the opposite of the mode the page opens in, because setValue passes it through
        // btnSearch_onClick, which flips it. COLUMN2 "1" sets day here, so the page opens by
        // doctor with fragment_ab01; any other value opens by date with fragment_ab02.
        if (bookDetail.getCOLUMN2().equals("1")) {
            st = Activity_AB01.searchType.day;
        } else {
            st = Activity_AB01.searchType.doc;
        }

        initViews();
    }

    private void initViews() {
        getPageControl();
        setValue();
    }

    @Override
    public void setDoctorSelected(SpinnerSourceEntity doctor) {
        doctorSelected = doctor;
    }

    /**
     * Returns the spinner registered through setSpinner, not the selected entity; it is null until
     * setSpinner runs.
     */
    @Override
    public Spinner getDoctorSelected() {
        return this.m_DocSpinner;
    }

    /**
     * Builds a new entity on each call, carrying the patient's COLUMN20, the same id sent as
     * searchOrgId.
     */
    @Override
    public SpinnerSourceEntity getWorkplaceSelected() {
        SpinnerSourceEntity entity = new SpinnerSourceEntity();
        entity.setValue(bookDetail.getCOLUMN20());
        return entity;
    }

    @Override
    public void setSpinner(Spinner spinner) {
        m_DocSpinner = spinner;
    }

    @Override
    public ResponseEntity getPatient() {
        return bookDetail;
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
    public Activity_AB01.searchType getSelectMode() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getDataFromServer();

        // Every returned screen triggers the refetch above. When request 65500 comes back with any
        // result code other than 0 (RESULT_CANCELED), the page also broadcasts the refresh action
        // and closes.
        if (requestCode == 65500 && resultCode != 0) {
            Intent intent = new Intent("com.zalvoza.doctor.ACTION_REFRESH_ASSIST_BOOK_REFRESH");
            sendBroadcast(intent);

            finish();
        }

    }

    /**
     * Toggles between by-doctor and by-date search, replacing the fragment in lineMain and the
     * button's icon, then refetches for the new mode. Entering by-doctor mode resets isFirstIn, so
     * the booked doctor is requested and preselected again.
     */
    public void btnSearch_onClick(final View view) {
        if (st == Activity_AB01.searchType.day) {
            st = Activity_AB01.searchType.doc;

            isFirstIn = true;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.lineMain, fragment_ab01).commit();

            view.setBackgroundResource(R.drawable.icon_search_by_doc);

        } else {
            st = Activity_AB01.searchType.day;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.lineMain, fragment_ab02).commit();

            view.setBackgroundResource(R.drawable.icon_search_by_date);
        }

        getDataFromServer();

    }

    public void getDataFromServer() {

        // A dialog left by an earlier call is dismissed first, so back-to-back calls do not leave
        // one on screen behind the new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = Utility.loadingDialog(this);
        progressDialog.show();

        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();

        RequestParams params = new RequestParams();

        String url = "";
        if (st == Activity_AB01.searchType.day) {
            url = HttpUrlTools.GET_ASSIST_BOOK_LIST_BY_DATE;
        } else {
            url = HttpUrlTools.GET_ASSIST_BOOK_LIST;

            // doctorId comes from the booked record on the first by-doctor load and from the
            // spinner's choice after that; when that choice is null or empty, the parameter is
            // left out.
            if (isFirstIn) {
                params.add("doctorId", bookDetail.getCOLUMN3());
            } else if (doctorSelected.getValue() != null && !doctorSelected.getValue().equals(""))
                params.add("doctorId", doctorSelected.getValue());
        }


        String searchDay = preferenceManage.getSharedContent(EXT_START_DATE);

        SimpleDateFormat sDateFormat = new SimpleDateFormat();

        // When the stored value is the string "FAILED", the search falls back to the Monday of the
        // current week, a week that starts on Monday.
        if (searchDay.equals("FAILED")) {
            Calendar mCurrentDate = Calendar.getInstance();
            // Setting Monday as the week's first day makes this pick the Monday on or before
            // today: on a Sunday it goes back six days, where a Sunday-first week would move one
            // day forward.
            mCurrentDate.setFirstDayOfWeek(Calendar.MONDAY);
            mCurrentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            sDateFormat.applyPattern("yyyy-MM-dd");

            searchDay = sDateFormat.format(mCurrentDate.getTime());
        }

        params.add("searchBookDate", searchDay);
        params.add("searchOrgId", bookDetail.getCOLUMN20());

        BatonRestClient.get(this, url, params, new TAsyncResponse<AssistBookResponseEntity>() {
            @Override
            public void processData(AssistBookResponseEntity o) {

                // The dialog closes only when there is no response or isLoadDataFromServer reports
                // true; both frames finish their refresh either way.
                if (o == null || o.isLoadDataFromServer()) {
                    progressDialog.dismiss();
                }

                if (ptrRefresh != null) {
                    ptrRefresh.refreshComplete();
                }

                if (ptrNoResult != null) {
                    ptrNoResult.refreshComplete();
                }

                // No response data to show
                if (o == null) {
                    return;
                }

                // By-doctor results: an empty dispBookDate list shows the no-result frame with
                // blank_list_012, otherwise the list frame. A new Adapter_AB01 is built on each
                // response from dispBookDate and data.
                if (st != Activity_AB01.searchType.day) {

                    if (o.getDispBookDate().size() == 0) {
                        lblNoResult.setText(R.string.blank_list_012);
                        ptrNoResult.setVisibility(View.VISIBLE);
                        ptrRefresh.setVisibility(View.GONE);
                    } else {
                        ptrNoResult.setVisibility(View.GONE);
                        ptrRefresh.setVisibility(View.VISIBLE);
                    }

                    Adapter_AB01 adapter_ab01 = new Adapter_AB01(Activity_AA03.this, false);
                    lvBook.setAdapter(adapter_ab01);
                    adapter_ab01.setDataSource(o.getDispBookDate(), o.getData());
                    // The doctor list is stored as JSON in shared preferences before
                    // initDocSpinner is called with the current choice.
                    preferenceManage.updateShared("SHARED_DOCTOR_LIST", gson.toJson(o.getDocList()));

                    fragment_ab01.initDocSpinner(doctorSelected.getValue());

                    // Looks for the booked doctor (COLUMN3) in the spinner. With three entries and
                    // the match at index 1, the first load selects 1 and clears isFirstIn. With no
                    // match, reaching index 2 clears it. With an empty spinner the loop does not
                    // run and isFirstIn stays true, so the next by-doctor request still sends
                    // COLUMN3.
                    for (int i = 0; i < m_DocSpinner.getAdapter().getCount(); i++) {
                        SpinnerSourceEntity entity = (SpinnerSourceEntity) m_DocSpinner.getAdapter().getItem(i);

                        if (entity.getValue().equals(bookDetail.getCOLUMN3())) {
                            if (isFirstIn) {
                                m_DocSpinner.setSelection(i);
                                isFirstIn = false;
                            }
                            break;
                        }
                        if (i == m_DocSpinner.getAdapter().getCount() - 1) {
                            isFirstIn = false;
                        }
                    }
                } else {

                    // By-date results: an empty doctor list shows blank_list_010, and Adapter_AB00
                    // is rebuilt from docList and data.
                    if (o.getDocList().size() == 0) {
                        lblNoResult.setText(R.string.blank_list_010);
                        ptrNoResult.setVisibility(View.VISIBLE);
                        ptrRefresh.setVisibility(View.GONE);
                    } else {
                        ptrNoResult.setVisibility(View.GONE);
                        ptrRefresh.setVisibility(View.VISIBLE);
                    }

                    Adapter_AB00 adapter_ab00 = new Adapter_AB00(Activity_AA03.this, false);
                    lvBook.setAdapter(adapter_ab00);
                    adapter_ab00.setDataSource(o.getDocList(), o.getData());
                    preferenceManage.updateShared("SHARED_DOCTOR_LIST", gson.toJson(o.getDocList()));
                }


            }
        }, false);

    }

    private void getPageControl() {
        lblPatientName = (TextView) this.findViewById(R.id.lblPatientName);
        lblPatientPhone = (TextView) this.findViewById(R.id.lblPatientPhone);
        lblDoctorName = (TextView) this.findViewById(R.id.lblDoctorName);
        lblBookDate = (TextView) this.findViewById(R.id.lblBookDate);
        lvBook = (ListView) this.findViewById(R.id.lvBook);
        lblSearchType = (TextView) this.findViewById(R.id.lblSearchType);
        lblNoResult = (TextView) this.findViewById(R.id.lblNoResult);


        ptrRefresh = (PtrClassicFrameLayout) this.findViewById(R.id.ptrRefresh);
        ptrNoResult = (PtrClassicFrameLayout) this.findViewById(R.id.ptrNoResultRefresh);
    }

    private PtrHandler m_ptrHandler = new PtrHandler() {
        // A pull is allowed only while the frame's content can still be pulled down, and a pull on
        // either frame refetches in the current mode.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
        }

        @Override
        public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
            getDataFromServer();
        }
    };

    private void setValue() {
        lblPatientName.setText(bookDetail.getCOLUMN10());
        lblPatientPhone.setText(bookDetail.getCOLUMN11());
        lblDoctorName.setText(bookDetail.getCOLUMN4());
        lblBookDate.setText(bookDetail.getCOLUMN9());

        // With COLUMN2 "1", the booked doctor also becomes the spinner choice used once isFirstIn
        // has been cleared.
        if (bookDetail.getCOLUMN2().equals("1")) {
            doctorSelected.setValue(bookDetail.getCOLUMN3());
        }

        // Handlers are set before the call below, which runs the first fetch. setValue must run
        // after getPageControl, because every view here comes from it.
        ptrNoResult.setPtrHandler(m_ptrHandler);
        ptrRefresh.setPtrHandler(m_ptrHandler);

        btnSearch_onClick(lblSearchType);

    }

    /**
     * Returns the same record as getPatient.
     */
    public ResponseEntity getBookingData() {
        return bookDetail;

    }

}
