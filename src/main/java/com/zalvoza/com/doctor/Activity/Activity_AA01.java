/*
 * Shows a doctor's bookings for one workplace under two tabs: an apply list whose rows can be
 * swiped to cancel, and a second list whose rows open a patient detail screen. Both list views
 * share one adapter, and every reload trigger (tab buttons, pulls on three refresh frames, the
 * refresh broadcast, the reload button, a spinner change) goes through getDataFromServer. That
 * method picks the URL from currentTabIsFirst, empties the adapter, then on response fills it or
 * swaps in the no-result frame. The workplace spinner saves each choice through preferenceManage
 * and keeps the last loaded index in a view tag, so a reload happens only when the index really
 * changes. The back key opens the home launcher instead of closing this screen.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_AA01;
import com.zalvoza.com.doctor.models.OrderApplyModel;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.zalvoza.com.doctor.tools.WorkPlaceSpinnerBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Activity_AA01 extends TabBaseActivity {

    /**
     * True while the left (apply list) tab is active, false for the right tab; it selects the
     * request URL and is rechecked when a response arrives.
     */
    private boolean currentTabIsFirst = true;
    /**
     * A single adapter shared by both list views; the second argument of setDataSource is true for
     * the right tab and false for the left, so each load resets the mode as well as the rows.
     */
    private Adapter_AA01 adapter_aa01;
    private ListView lv_His;
    private Spinner workplaceSpinner;
    /**
     * pullToRefresh wraps the apply list, ptrHis the right-tab list, and ptrReresh the area
     * holding lblNoResultText, which is shown instead of a list when a load returns no rows.
     */
    private  PtrClassicFrameLayout pullToRefresh,ptrHis,ptrReresh;
    private SwipeMenuListView lvBook;

    /**
     * Reloads the current tab whenever the refresh action from registerBroadcast is received; it
     * is registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDataFromServer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.string.title_aa01,R.layout.activity_aa01,false);

        workplaceSpinner = (Spinner)findViewById(R.id.spinner_workplace);
        lvBook = (SwipeMenuListView) findViewById(R.id.lv_applyList);
        lv_His = (ListView)findViewById(R.id.lv_His);

        ptrHis = (PtrClassicFrameLayout)findViewById(R.id.ptrHis);
        ptrReresh = (PtrClassicFrameLayout)findViewById(R.id.ptrRefresh);
        adapter_aa01 = new Adapter_AA01(this);
        // Only one of the two lists is visible at a time, so they can share the adapter while
        // getDataFromServer toggles which frame is shown.
        lvBook.setAdapter(adapter_aa01);
        lv_His.setAdapter(adapter_aa01);


        // The tag remembers the spinner index last loaded. Starting at 0 means the spinner's first
        // onItemSelected(0) does not repeat the load already made by getDataFromServer in
        // onCreate; if the saved workplace is at index 2, setSelection(2) fires onItemSelected(2),
        // the tag becomes 2 and one reload follows.
        workplaceSpinner.setTag(R.id.spinner_workplace,0);

        //this is pull to refresh listview
        pullToRefresh = (PtrClassicFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
        pullToRefresh.setHorizontalScrollBarEnabled(true);
        // A horizontal drag, such as swiping a row to reveal its cancel menu, does not start a
        // pull-to-refresh.
        pullToRefresh.disableWhenHorizontalMove(true);

        ptrHis.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View view1) {
                // A pull is only accepted when the content is scrolled to its top, so normal
                // upward scrolling is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                getDataFromServer();
            }
        });
        ptrHis.disableWhenHorizontalMove(true);

        pullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View view1) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                getDataFromServer();
            }
        });

        // The no-result frame is also pullable, so after an empty result the user can pull again
        // to retry.
        ptrReresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View view1) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                getDataFromServer();
            }
        });

        lvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {
                // Before opening the detail screen the order's status is checked on the server,
                // keyed by the row's COLUMN13 order number.
                RequestParams requestParams = new RequestParams();
                requestParams.add("orderSn",((ResponseEntity)adapterView.getAdapter().getItem(i)).getCOLUMN13());

                BatonRestClient.get(Activity_AA01.this, HttpUrlTools.CHECK_ORDER_STATUS, requestParams, new TAsyncResponse<ResponseCommon>() {
                    @Override
                    public void processData(ResponseCommon o) {
                        // A null response does nothing; a result other than "OK" only shows the
                        // server's error text and the detail screen is not opened.
                        if(o!=null){
                            if(o.getResult().equals("OK")){
                                Intent intent = new Intent(Activity_AA01.this,Activity_AA03.class);
                                ResponseEntity bookDetail = (ResponseEntity) adapterView.getAdapter().getItem(i);
                                // The selected workplace value is written into COLUMN20 of the row
                                // entity so Activity_AA03 receives it along with the booking.
                                bookDetail.setCOLUMN20(((SpinnerSourceEntity)(workplaceSpinner.getSelectedItem())).getValue());
                                intent.putExtra("TRANSFER_DATA_KEY",bookDetail);
                                startActivity(intent);
                            }else{
                                Utility.customerToast(o.getError());
                            }
                        }
                    }
                },false);

            }
        });
        lv_His.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A right-tab row is copied field by field into a PatientEntity, mapping the
                // numbered COLUMN getters to named properties for Activity_AB04.
                ResponseEntity r = (ResponseEntity)adapterView.getAdapter().getItem(i);
                PatientEntity p = new PatientEntity();
                p.setBookSn(r.getCOLUMN1());
                p.setDoctorName(r.getCOLUMN3());
                p.setClinic_date(r.getCOLUMN4());
                p.setClinic_time_from(r.getCOLUMN5());
                p.setPatientName(r.getCOLUMN6());
                p.setPatientPhone(r.getCOLUMN7());
                p.setDataType(r.getCOLUMN8());
                p.setDataTypeDisplay(r.getCOLUMN9());
                p.setClinic_time_to(r.getCOLUMN10());
                p.setClinic_item_title(r.getCOLUMN11());
                p.setClinic_item(r.getCOLUMN14());

                Intent goToHisPageIntent = new Intent(Activity_AA01.this, Activity_AB04.class);
                goToHisPageIntent.putExtra("TRANSFER_DATA_KEY",p);
                startActivity(goToHisPageIntent);

            }
        });

        initWorkplaceSpinner();
        getDataFromServer();
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcast in onCreate; the receiver must be removed before the
        // activity goes away.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    /**
     * Left tab button: restyles both tab buttons and selection icons, sets currentTabIsFirst to
     * true, and reloads, which also switches the visible frame.
     */
    public void btnApplyList_onClick(View v){
        findViewById(R.id.btnUnLoadedTab_onClick).setBackgroundResource(R.color.transparent);
        v.setBackgroundResource(R.drawable.drawable_leftbutton_right_angle);
        ((Button)v).setTextColor(getResources().getColor(R.color.white_color));
        ((Button)findViewById(R.id.btnUnLoadedTab_onClick)).setTextColor(getResources().getColor(R.color.color_title_bar));

        findViewById(R.id.icon_select_left).setVisibility(View.VISIBLE);
        findViewById(R.id.icon_select_right).setVisibility(View.INVISIBLE);

        currentTabIsFirst = true;

        getDataFromServer();
    }

    /**
     * Right tab button: mirror of btnApplyList_onClick with currentTabIsFirst set to false, so the
     * next load uses the right-tab URL and adapter mode.
     */
    public void btnSaveToInsideSystem_onClick(View v){
        findViewById(R.id.btnBookHis_onClick).setBackgroundResource(R.color.transparent);
        v.setBackgroundResource(R.drawable.drawable_rightbutton_right_angle);
        ((Button)findViewById(R.id.btnBookHis_onClick)).setTextColor(getResources().getColor(R.color.color_title_bar));
        ((Button)v).setTextColor(getResources().getColor(R.color.white_color));

        findViewById(R.id.icon_select_right).setVisibility(View.VISIBLE);
        findViewById(R.id.icon_select_left).setVisibility(View.INVISIBLE);

        currentTabIsFirst = false;
        getDataFromServer();
    }

    /**
     * Opens Activity_AA02 for the workplace currently selected in the spinner, passing its value
     * as the extra.
     */
    public void btnCurrentWeek_onClick(View v){
        Intent intent = new Intent(Activity_AA01.this,Activity_AA02.class);
        intent.putExtra("TRANSFER_DATA_KEY",((SpinnerSourceEntity)(workplaceSpinner.getSelectedItem())).getValue());
        startActivity(intent);

    }

    private void initWorkplaceSpinner(){

        final ArrayList<SpinnerSourceEntity> dataSource = WorkPlaceSpinnerBuilder.buildWorkplaceSource(this);
        final ArrayAdapter<SpinnerSourceEntity> spinnerAdapter = new ArrayAdapter<SpinnerSourceEntity>(this,R.layout.spinner_da01,dataSource){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Each drop-down row is inflated fresh and shows the icon only for the position
                // equal to the spinner's current selection, so the check mark follows the selected
                // workplace.
                View view = getLayoutInflater().inflate(R.layout.itemlist_core01,parent,false);
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setText(dataSource.get(position).getText());
                if(workplaceSpinner.getSelectedItemPosition() == position){
                    view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                }
                return view;
            }
        };

        spinnerAdapter.setDropDownViewResource(R.layout.itemlist_core01);

        workplaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                SpinnerSourceEntity sourceEntity = (SpinnerSourceEntity)adapterView.getSelectedItem();
                // Every selection is saved, including the spinner's first automatic selection, so
                // the stored workplace is always the one last shown.
                preferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_VALUE,sourceEntity.getValue());

                // Loads only when the chosen index differs from the tag; the tag is updated first
                // so a repeated event for the same index does not reload again.
                if(Integer.parseInt(workplaceSpinner.getTag(R.id.spinner_workplace).toString()) != i){
                    workplaceSpinner.setTag(R.id.spinner_workplace,i);
                    getDataFromServer();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listener is attached before the adapter so the spinner's initial selection event
        // also passes through the save and tag logic above.
        workplaceSpinner.setAdapter(spinnerAdapter);

        //set defualt selected sites
        String defaultSelection = preferenceManage.getSharedContent(Activity_DA01.EXT_WORKPLACE_VALUE);

        // Restores the saved workplace: with a null or empty saved value nothing matches; the loop
        // stops at the first item whose value matches, and calls setSelection only when that index
        // differs from the tag, otherwise the spinner stays at index 0.
        for(int i=0;i<dataSource.size();i++){
            if (defaultSelection != null && !defaultSelection.equals("")) {
                if(defaultSelection.equals(dataSource.get(i).getValue())){
                    if(Integer.parseInt(workplaceSpinner.getTag(R.id.spinner_workplace).toString()) != i){
                        workplaceSpinner.setSelection(i);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Parses the JSON list stored under the work place preference key into spinner items, taking
     * text from COLUMN2 and value from COLUMN1; a missing, empty or empty-array string yields an
     * empty list.
     */
    private ArrayList<SpinnerSourceEntity> buildWorkplaceSpinner(){

        SharedPreferenceManage preferenceManage = new SharedPreferenceManage(this);
        String workPlaces = preferenceManage.getSharedContent("SHARED_PREFERENCE_WORK_PLACE");

        ArrayList<SpinnerSourceEntity> adpterItems = new ArrayList<>();

        if(workPlaces != null && !workPlaces.equals("")){
            Type listType = new TypeToken<ArrayList<ResponseEntity>>() {}
                    .getType();
            Gson gson = new Gson();

            ArrayList<ResponseEntity> workplaceItems = gson.fromJson(workPlaces,listType);
            if(workplaceItems!=null&&workplaceItems.size()>0) {
                for (int i = 0; i < workplaceItems.size(); i++) {
                    SpinnerSourceEntity item = new SpinnerSourceEntity();
                    item.setText(workplaceItems.get(i).getCOLUMN2());
                    item.setValue(workplaceItems.get(i).getCOLUMN1());
                    adpterItems.add(item);
                }
            }
        }
        return  adpterItems;
    }

    private void getDataFromServer(){
        // Any previous loading dialog is closed first so repeated triggers do not leave dialogs
        // stacked.
        if(this.progressDialog!=null){
            this.progressDialog.dismiss();;
        }

        // With no workplace selected, for example an empty workplace list, there is no orgId to
        // send and nothing is loaded.
        if(workplaceSpinner.getSelectedItem()==null){
            return;
        }
        Throwable ex = new Throwable();
        ex.getStackTrace();
        // Failure to build or show the dialog is ignored so the request is still made.
        try {
            this.progressDialog =  Utility.loadingDialog(this);
            this.progressDialog.show();
        }catch (Exception e){}
        String url = HttpUrlTools.GET_ASSIST_BOOK_DATA;
        // The adapter is emptied and frames are switched before the request, so rows from the
        // other tab are not shown while waiting.
        if(!currentTabIsFirst){
            adapter_aa01.setDataSource(new ArrayList<ResponseEntity>(),true);
            this.pullToRefresh.setVisibility(View.GONE);
            this.ptrHis.setVisibility(View.VISIBLE);
            url = HttpUrlTools.GET_UN_SAVE_INSIDE_DATA;
        }else{
            adapter_aa01.setDataSource(new ArrayList<ResponseEntity>(),false);
            this.ptrHis.setVisibility(View.GONE);
            this.pullToRefresh.setVisibility(View.VISIBLE);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.add("orgId",((SpinnerSourceEntity)workplaceSpinner.getSelectedItem()).getValue());
        // The tab is captured at request time; if the user switches tabs before the response, the
        // response is dropped, and the newer request has already dismissed this request's dialog
        // at its own start.
        final boolean requestedFirst = currentTabIsFirst;
        BatonRestClient.get(this, url, requestParams, new TAsyncResponse<OrderApplyModel>(true,this) {
            @Override
            public void processData(OrderApplyModel o) {
                if (requestedFirst != currentTabIsFirst) {
                    return;
                }
                // The dialog is closed here only when the response is null or isLoadDataFromServer
                // is true; otherwise it stays open.
                if(o==null||o.isLoadDataFromServer()){
                    progressDialog.dismiss();
                }

                // All three frames are told the refresh finished, since any of them may have
                // started this load.
                if(pullToRefresh != null){
                    pullToRefresh.refreshComplete();
                }
                if(ptrHis != null){
                    ptrHis.refreshComplete();
                }
                if(ptrReresh != null){
                    ptrReresh.refreshComplete();
                }
                if(o!=null) {
                    if (!currentTabIsFirst)
                    {
                        ptrHis.setVisibility(View.VISIBLE);
                        // The right tab reads getWaitLst; an empty list hides the list frame and
                        // shows the no-result frame with msg109.
                        adapter_aa01.setDataSource(o.getWaitLst(),true);
                        if(o.getWaitLst().size() == 0){

                            ptrHis.setVisibility(View.GONE);
                            ptrReresh.setVisibility(View.VISIBLE);
                            ((TextView)(findViewById(R.id.lblNoResultText))).setText(R.string.msg109);

                        }else{
                            ptrReresh.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // The left tab reads getOrdApplyLst and rebinds the swipe menu on every
                        // load; an empty list shows the no-result frame with msg110.
                        adapter_aa01.setDataSource(o.getOrdApplyLst(),false);
                        pullToRefresh.setVisibility(View.VISIBLE);
                        bindSwipeEvent();
                        if(o.getOrdApplyLst().size() == 0){

                            pullToRefresh.setVisibility(View.GONE);
                            ptrReresh.setVisibility(View.VISIBLE);
                            ((TextView)(findViewById(R.id.lblNoResultText))).setText(R.string.msg110);
                        }else{
                            ptrReresh.setVisibility(View.GONE);
                        }
                    }
                }
            }
        },true);
    }


    public void btnReload_onClick(View v){
        getDataFromServer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Resolves which activity answers the home intent so the back key can launch it.
        final PackageManager pm = getPackageManager();
        ResolveInfo localResolveInfo = pm.resolveActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"), 0);
        // Back opens the home launcher and consumes the event, so this activity is not finished;
        // other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {

            String packageName = localResolveInfo.activityInfo.packageName;
            String className = localResolveInfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName,className);
            intent.setComponent(cn);
            startActivitySafely(intent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void startActivitySafely(Intent intent) {
        // NEW_TASK lets the home activity start in its own task; if no activity can be started or
        // permission is refused, the error is ignored and the back press simply does nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {

        }
    }

    private void registerBroadcast(){
        // Other screens send this action to make the booking list reload.
        IntentFilter intentFilter = new IntentFilter("com.zalvoza.doctor.ACTION_REFRESH_ASSIST_BOOK_REFRESH");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    private void bindSwipeEvent(){
        // Sets a single red swipe item labelled for cancelling, which is why the switch below only
        // handles index 0.
        lvBook.setMenuCreator(SwipeCreater.getSwipeMenuCreate(this,"取消", R.color.red));
        // listen for swipe menu item clicks
        lvBook.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // cancel the booking after confirmation
                        new AlertDialog.Builder(Activity_AA01.this)
                                .setMessage(R.string.msg_delete_alert)
                                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        progressDialog = Utility.loadingDialog(Activity_AA01.this);
                                        progressDialog.show();

                                        RequestParams requestParams = new RequestParams();
                                        // The order number comes from COLUMN13 of the row at the
                                        // swiped position, the same field used for the status
                                        // check on item click.
                                        requestParams.add("orderSn",adapter_aa01.getItem(position).getCOLUMN13());

                                        BatonRestClient.post(Activity_AA01.this, HttpUrlTools.CANCEL_BOOK, requestParams, new TAsyncResponse<ResponseCommon>() {
                                            @Override
                                            public void processData(ResponseCommon o) {
                                                progressDialog.dismiss();
                                                // A cancel that failed or was refused keeps the row.
                                                if (o == null) {
                                                    return;
                                                } else if (!o.getResult().equals("OK")) {
                                                    Utility.customerToast(o.getError());
                                                    return;
                                                }
                                                // On success the row is removed locally instead of
                                                // reloading; if it was the last one, the no-result
                                                // frame is shown with msg110, else the list frame
                                                // stays visible and lblNoResult is hidden.
                                                adapter_aa01.removeItem(position);
                                                if(adapter_aa01.getCount() == 0){
                                                    pullToRefresh.setVisibility(View.GONE);
                                                    ptrHis.setVisibility(View.GONE);
                                                    ptrReresh.setVisibility(View.VISIBLE);
                                                    ((TextView)findViewById(R.id.lblNoResultText)).setText(R.string.msg110);
                                                }else{
                                                    pullToRefresh.setVisibility(View.VISIBLE);
                                                    ptrHis.setVisibility(View.GONE);
                                                    findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null)
                                .show();
                        break;
                }
            }
        });
    }

}
