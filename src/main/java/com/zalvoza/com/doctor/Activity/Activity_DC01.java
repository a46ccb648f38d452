/*
 * Shows the doctor's follow-up visit warning list inside a tab host, fetched from
 * FLUP_CALLBACK_LIST with sqlNode doc_queryFlupAlertList and requestPage 1. Every reload builds
 * its own CommonAsyncTask bound to this activity, and webServiceCallBack takes the ResponseCommon
 * reply to fill the shared entities list and the adapter. Reloads come from pull-to-refresh on
 * either frame, the reload button, a RESULT_OK return, the refresh broadcast, onFresh, or a
 * confirmed swipe delete. The callback also broadcasts ACTION_VISIT_WARN_SHOW with "TRUE" when any
 * row's warn date has passed and "Fa" otherwise. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.Interface.RefreshActivity;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_DC01;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.EditTools;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//
// * Bookmark: 【医生界面】随访回访_上部标签回访预警

public class Activity_DC01 extends TabBaseActivity implements WebServiceInterface, RefreshActivity {

    /**
     * Swipe list of warnings; its adapter is created on the first non-null reply, so it has none
     * before then.
     */
    private SwipeMenuListView                lv;
    private PtrClassicFrameLayout            ptrRefresh;
    private Adapter_DC01                     adapter;
    private Intent                           intent;
    private TextView                         lblAppCommont;
    private WebServiceHelper                 wsh;
    private Map<String, Object>              map;
    private float                            eventX0        = 0;
    private float                            eventY0        = 0;
    /**
     * Rows of the latest reply; a swipe delete removes by the same position the adapter shows, so
     * this list must stay in step with the adapter's data.
     */
    private ArrayList<ResponseEntity>        entities       = new ArrayList<ResponseEntity>();
    private int                              i              = 0;
    /**
     * Parses COLUMN8, the warn date, which has no time part, so a parsed value is midnight of that
     * day.
     */
    private SimpleDateFormat                 simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd");
    private PtrClassicFrameLayout            pullToRefresh;
    private Button                           bt;
    //下边拉菜单的监听事件
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        // Confirms first, then posts the tapped row's COLUMN1 as planSn to DELETE_VISIT_WARN.
        @Override
        public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
            new AlertDialog.Builder(Activity_DC01.this)
                    .setMessage(getString(R.string.msg_delete_alert))
                    .setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            RequestParams params = new RequestParams();
                            params.add("planSn", adapter.getItem(position).getCOLUMN1());
                            BatonRestClient.post(Activity_DC01.this, HttpUrlTools.DELETE_VISIT_WARN, params,
                                    new TAsyncResponse<ResponseCommon>() {

                                        @Override
                                        public void processData(ResponseCommon o) {
                                            // A null reply or any result other than "OK" leaves
                                            // the list as it is.
                                            if (o == null) return;
                                            if (o.getResult().equals("OK")) {
                                                // The row is dropped at once and the adapter gets a
                                                // copy of the list, then a full reload brings the
                                                // view in line with the server.
                                                entities.remove(position);
                                                adapter.setDataSource(new ArrayList<ResponseEntity>(entities));
                                                adapter.notifyDataSetChanged();
                                                getDataFromServerDirect(false);
                                            }
                                        }
                                    });
                        }
                    }).setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
        }
    };
    /**
     * Reloads without the local flag whenever ACTION_REFRESH_VISIT_WARN is broadcast.
     */
    private BroadcastReceiver refreshPage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDataFromServerDirect(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.tabhost_visit_alert, R.layout.activity_dc01, false);
        EditTools.getInstance().addActivity(this);
        //标题栏切换效果
        TabHostActivity parent = (TabHostActivity) getParent();
        // The cast requires this activity to be hosted by a TabHostActivity; the visit tab is
        // highlighted when the page opens.
        parent.setBackground(TabHostPosition.visit);
        intent = getIntent();
        map = new HashMap<String, Object>();
        map.put("sqlNode", "doc_queryFlupAlertList");
        map.put("requestPage", "1");
        lblAppCommont = (TextView) findViewById(R.id.lblAppCommont);
        lv = (SwipeMenuListView) findViewById(R.id.todaylistview);
        lv.setMenuCreator(SwipeCreater.getSwipeMenuCreate(Activity_DC01.this));
        lv.setOnMenuItemClickListener(onMenuItemClickListener);
        // Two pull frames: this one wraps the result list, ptrRefresh is the one made visible when
        // there are no rows.
        pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrRefresh = (PtrClassicFrameLayout) findViewById(R.id.ptrRefresh);
        // 下拉刷新
        pullToRefresh.disableWhenHorizontalMove(true);
        pullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                getDataFromServer();
            }
        });
        // The empty-state frame gets the same handler, so the user can pull to retry while nothing
        // is shown.
        ptrRefresh.disableWhenHorizontalMove(true);
        ptrRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                getDataFromServer();
            }
        });

        // Registered last, after the views exist, because a received refresh ends up touching lv
        // and the labels.
        registerBroadcastReceiver();
    }

    public void btnReload_onClick(View view) {
        getDataFromServerDirect(false);
    }

    public void btnAddNewVisitWarn_onClick(View v) {
        Intent intent = new Intent(Activity_DC01.this, Activity_DA03.class);
        intent.putExtra("PAGE_SOURCE", PageIds.PVAV);
        // Request code 22000 is not checked on return: any RESULT_OK reloads.
        startActivityForResult(intent, 22000);
    }

    private void getDataFromServer() {
        getDataFromServerDirect(true);
    }

    /**
     * The flag goes straight to setIsLoadDataFromLocal: true from pull-to-refresh and RESULT_OK
     * returns, false from the reload button, the broadcast and a delete. No progress bar is shown
     * in either case.
     */
    private void getDataFromServerDirect(boolean isFromRefresh) {
        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(Activity_DC01.this, HttpUrlTools.FLUP_CALLBACK_LIST);
        commonAsyncTask.addPostData("sqlNode", "doc_queryFlupAlertList");
        commonAsyncTask.addPostData("requestPage", "1");
        commonAsyncTask.setIsLoadDataFromLocal(isFromRefresh);
        commonAsyncTask.setIsShowProgressBar(false);
        commonAsyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            getDataFromServer();
        }
    }

    @Override
    public void webServiceCallBack(Object result) {
        // Both spinners are stopped before anything else, so a null reply still ends the pull
        // animation.
        if (pullToRefresh != null) {
            pullToRefresh.refreshComplete();
        }
        if (ptrRefresh != null) {
            ptrRefresh.refreshComplete();
        }
        ResponseCommon r = (ResponseCommon) result;
        // A null reply leaves the adapter and entities as they were; otherwise the first reply
        // creates the adapter and later ones swap its data source.
        if (r != null)
            if (adapter == null) {
                entities = r.getData();
                adapter = new Adapter_DC01(Activity_DC01.this, r.getData());
                lv.setAdapter(adapter);
            } else {
                entities = r.getData();
                adapter.setDataSource(r.getData());
                adapter.notifyDataSetChanged();
            }
        //查询有数据

        if (r != null && r.getData() != null && r.getData().size() >= 1) {
            lblAppCommont.setText(r.getAppComment());
            ptrRefresh.setVisibility(View.GONE);
            //显示有结果
            findViewById(R.id.lineHasResult).setVisibility(View.VISIBLE);
            // Stops at the first row whose date has passed. Example with three rows, only the
            // second past: i=0 sends nothing, i=1 sends "TRUE" and breaks, so "Fa" is never sent.
            // With no past row, the last-index check sends "Fa".
            for (int i = 0; i < r.getData().size(); i++) {
                try {
                    // Because the date parses to midnight, a warning dated today already counts as
                    // before now.
                    if (simpleDateFormat.parse(r.getData().get(i).getCOLUMN8()).before(new Date())) {
                        //有回访预警的需要数据
                        Intent intent = new Intent("com.zalvoza.doctor.ACTION_VISIT_WARN_SHOW");
                        intent.putExtra("TRANSFER_DATA_KEY", "TRUE");
                        sendBroadcast(intent);
                        //不需要进行后面的循环比较了
                        break;
                    }
                } catch (ParseException e) {
                    // A row with an unparseable date is skipped, but if it is the last row the
                    // "Fa" check below still runs.
                    e.printStackTrace();
                }
                if (r.getData().size() > 0 && i == r.getData().size() - 1) {
                    //无回访预警
                    Intent intent = new Intent("com.zalvoza.doctor.ACTION_VISIT_WARN_SHOW");
                    intent.putExtra("TRANSFER_DATA_KEY", "Fa");
                    sendBroadcast(intent);
                }
            }
            ptrRefresh.setVisibility(View.GONE);
            lblAppCommont.setText("");
            // The click listener is set only when rows exist; a tap opens Activity_DC04 with that
            // row as JSON, under request code 23000.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    intent = new Intent(Activity_DC01.this, Activity_DC04.class);
                    intent.putExtra("TRANSFER_DATA_KEY",gson.toJson(adapterView.getAdapter().getItem(position)));
                    startActivityForResult(intent, 23000);
                }
            });
        }
        //查询无数据
        else {
            // A null reply changes no views and sends no broadcast.
            if (r != null) {
                lblAppCommont.setText(r.getAppComment());
                ptrRefresh.setVisibility(View.VISIBLE);
                //显示无结果
                findViewById(R.id.lineHasResult).setVisibility(View.GONE);
                //无回访预警
                Intent intent = new Intent("com.zalvoza.doctor.ACTION_VISIT_WARN_SHOW");
                intent.putExtra("TRANSFER_DATA_KEY", "Fa");
                sendBroadcast(intent);
            }
        }
    }

    private void registerBroadcastReceiver() {
        //动态注册广播接收器 接收过滤器  com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN");
        registerReceiver(refreshPage, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration done in onCreate.
        unregisterReceiver(refreshPage);
        super.onDestroy();
    }

    @Override
    public void onFresh() {
        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(Activity_DC01.this, HttpUrlTools.FLUP_CALLBACK_LIST);
        commonAsyncTask.addPostData("sqlNode", "doc_queryFlupAlertList");
        commonAsyncTask.addPostData("requestPage", "1");
        commonAsyncTask.setIsLoadDataFromLocal(false);
        commonAsyncTask.setIsShowProgressBar(false);
        commonAsyncTask.execute();
    }
}
