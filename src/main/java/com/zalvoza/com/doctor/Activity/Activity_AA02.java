/*
 * Shows an organization's order history in two tabs and lets a swiped canceled row be reverted on
 * the server. Both lists share one adapter. A flag records the active tab, and each fetch sends
 * status "2" for booked or "3" for canceled. A fetch runs on create, on a tab tap, on the reload
 * button or on any pull-to-refresh. Responses refill the adapter and switch between the tab's
 * frame and a separate reload frame shown when no rows are left. Leaving through the back button
 * sends a broadcast first.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_AA02;
import com.zalvoza.com.doctor.models.OrderApplyModel;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Booking history page with booked and canceled tabs.
 */
public class Activity_AA02 extends BaseActivity {

    /**
     * True while the booked tab is active. getDataFromServer turns it into the status parameter,
     * and its callback uses it to pick the frame to show and to drop responses for a tab that is
     * no longer active.
     */
    private Boolean isFirstTabOnClick = true;

    /**
     * One adapter serves both lists: lvBookHis gets it in initPage and lvCanceled only when the
     * canceled tab is tapped, so each tab shows whatever the last accepted response loaded.
     */
    private Adapter_AA02<ResponseEntity> adapter_aa02;
    private ListView lvBookHis;

    private SwipeMenuListView lvCanceled;

    /**
     * ptrBooked and ptrCanceled wrap the two tab lists, and ptrRefresh is shown in their place
     * when a response has no rows. All three share m_PtrHandler, so pulling any of them refetches
     * the active tab.
     */
    private PtrClassicFrameLayout ptrBooked;
    private PtrClassicFrameLayout ptrCanceled;
    private PtrClassicFrameLayout ptrRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initPage must run before the first fetch, because the response callback reads the
        // adapter and the three frames it assigns.
        super.onCreate(savedInstanceState, R.string.title_aa02, R.layout.activity_aa02, true);
        initPage();
        getDataFromServer();
    }

    /**
     * Initialize other control
     */
    private void initPage() {

        ptrBooked = (PtrClassicFrameLayout) findViewById(R.id.ptrBooked);
        ptrCanceled = (PtrClassicFrameLayout) findViewById(R.id.ptrCanceled);
        ptrRefresh = (PtrClassicFrameLayout) findViewById(R.id.ptrRefresh);

        ptrBooked.setPtrHandler(m_PtrHandler);
        ptrCanceled.setPtrHandler(m_PtrHandler);
        ptrRefresh.setPtrHandler(m_PtrHandler);

        // Horizontal drags are not treated as pulls, so swiping a canceled row open for its menu
        // does not also start a refresh.
        ptrBooked.disableWhenHorizontalMove(true);
        ptrCanceled.disableWhenHorizontalMove(true);
        ptrRefresh.disableWhenHorizontalMove(true);

        lvBookHis = (ListView) findViewById(R.id.lv_bookHis);
        lvCanceled = (SwipeMenuListView) findViewById(R.id.lv_canceled);
        adapter_aa02 = new Adapter_AA02<>(this);
        lvBookHis.setAdapter(adapter_aa02);

        // Each canceled row gets a single swipe action drawn in red, handled by
        // onMenuItemClickListener.
        lvCanceled.setMenuCreator(SwipeCreater.getSwipeMenuCreate(this, "还原", R.color.red));
        lvCanceled.setOnMenuItemClickListener(onMenuItemClickListener);

    }

    /**
     * Reverts the swiped booking on the server, sending the row's COLUMN15 as orderSn, then
     * removes that row locally instead of refetching. If rows remain, the canceled frame stays
     * shown; if the last one went, only the reload frame shows. On a null response the row is
     * kept.
     */
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

            progressDialog = Utility.loadingDialog(Activity_AA02.this);
            progressDialog.show();

            RequestParams params = new RequestParams();
            params.add("orderSn", adapter_aa02.getItem(position).getCOLUMN15());

            BatonRestClient.get(Activity_AA02.this, HttpUrlTools.REVERT_BOOK, params, new TAsyncResponse<OrderApplyModel>() {
                @Override
                public void processData(OrderApplyModel o) {
                    if (o != null) {
                        progressDialog.dismiss();
                        adapter_aa02.removeItem(position);
                        if (adapter_aa02.getCount() > 0) {
                            ptrRefresh.setVisibility(View.GONE);
                            ptrBooked.setVisibility((View.GONE));
                            ptrCanceled.setVisibility(View.VISIBLE);
                        } else {
                            ptrBooked.setVisibility(View.GONE);
                            ptrCanceled.setVisibility(View.GONE);
                            ptrRefresh.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, true);

        }
    };

    // OnClick event handler function.
    public void btnBooked_onClick(View view) {

        // The flag is set before the fetch below, so the request carries status 2 and the callback
        // accepts its response.
        isFirstTabOnClick = true;

        lvBookHis.setVisibility(View.VISIBLE);
        lvCanceled.setVisibility(View.GONE);

        ptrBooked.setVisibility(View.VISIBLE);
        ptrCanceled.setVisibility(View.GONE);

        // The other tab button loses its highlight while this one gains it, and the marker icon
        // moves under the left tab.
        findViewById(R.id.btnBookCanceled).setBackgroundResource(R.color.transparent);
        view.setBackgroundResource(R.drawable.drawable_leftbutton_right_angle);
        ((Button) view).setTextColor(getResources().getColor(R.color.white_color));
        ((Button) findViewById(R.id.btnBookCanceled)).setTextColor(getResources().getColor(R.color.color_title_bar));
        findViewById(R.id.icon_select_left).setVisibility(View.VISIBLE);
        findViewById(R.id.icon_select_right).setVisibility(View.INVISIBLE);

        getDataFromServer();

    }

    public void btnReload_onClick(View view) {
        getDataFromServer();
    }

    // OnClick event handler function.
    public void btnCanceledBook_onClick(View view) {
        // Attaching the shared adapter here is what lets the canceled list show rows; until this
        // runs it has no adapter.
        lvCanceled.setAdapter(adapter_aa02);
        lvBookHis.setVisibility(View.GONE);
        lvCanceled.setVisibility(View.VISIBLE);

        ptrBooked.setVisibility(View.GONE);
        ptrCanceled.setVisibility(View.VISIBLE);

        // Cleared before the fetch so the request asks for status 3.
        isFirstTabOnClick = false;

        findViewById(R.id.btnBooked).setBackgroundResource(R.color.transparent);
        view.setBackgroundResource(R.drawable.drawable_leftbutton_right_angle);
        ((Button) view).setTextColor(getResources().getColor(R.color.white_color));
        ((Button) findViewById(R.id.btnBooked)).setTextColor(getResources().getColor(R.color.color_title_bar));
        findViewById(R.id.icon_select_right).setVisibility(View.VISIBLE);
        findViewById(R.id.icon_select_left).setVisibility(View.INVISIBLE);

        getDataFromServer();
    }

    /**
     * Get history data from server.
     */
    private void getDataFromServer() {

        fakeProgressBar();

        RequestParams params = new RequestParams();
        params.add("orgId",
                getIntent().getStringExtra("TRANSFER_DATA_KEY"));
        // For example, with the canceled tab active the request carries status=3 plus the
        // organization id passed in by the launching intent under TRANSFER_DATA_KEY.
        params.add("status", isFirstTabOnClick ? "2" : "3");
        // Captures the tab at request time. If the user taps booked and then canceled before the
        // first response arrives, that response finds requestedBooked true but the flag false and
        // is dropped, so it cannot overwrite the canceled rows.
        final boolean requestedBooked = isFirstTabOnClick;

        BatonRestClient.get(this, HttpUrlTools.GET_BOOK_HISTORY, params, new TAsyncResponse<OrderApplyModel>() {
            @Override
            public void processData(OrderApplyModel o) {
                if (requestedBooked != isFirstTabOnClick) {
                    return;
                }
                // Every frame is told its refresh finished, since the shared handler may have been
                // started from any of them.
                if (ptrBooked != null) {
                    ptrBooked.refreshComplete();
                }

                if (ptrCanceled != null) {
                    ptrCanceled.refreshComplete();
                }

                if (ptrRefresh != null) {
                    ptrRefresh.refreshComplete();
                }

                if (o != null) {
                    adapter_aa02.setDataSource(o.getOrdHisLst());
                    // With rows, the reload frame is hidden and the current tab's frame shows
                    // again. With none, only the reload frame shows.
                    if (o.getOrdHisLst().size() > 0) {
                        ptrRefresh.setVisibility(View.GONE);
                        (isFirstTabOnClick ? ptrBooked : ptrCanceled).setVisibility(View.VISIBLE);
                    } else {
                        ptrBooked.setVisibility((View.GONE));
                        ptrCanceled.setVisibility(View.GONE);
                        ptrRefresh.setVisibility(View.VISIBLE);
                    }

                }
            }
        }, true);

    }

    private PtrHandler m_PtrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
        }

        @Override
        public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
            getDataFromServer();
        }
    };

    @Override
    public void pageBack_onClick(View view) {

        // The broadcast goes out before the base class handles the back action, so receivers of
        // this action are told whenever the page is left through this button.
        Intent intent = new Intent("com.zalvoza.doctor.ACTION_REFRESH_ASSIST_BOOK_REFRESH");
        sendBroadcast(intent);

        super.pageBack_onClick(view);
    }
}
