/*
 * Shows the signed-in doctor's clinic card and lets it be shared to WeChat. On create the activity
 * binds its views, starts GetMyInFormationTask to fetch the doctor record, and reads the stored
 * verification status. When the fetch returns, the record is kept in doctorInfoResponse and fills
 * the name, role, workplace, intro and avatar. Then loadApproveDoctor fills the expert list. The
 * zoom and share code reads that same field and does nothing until it is set. Sharing goes through
 * ShareDialog, which calls back into shareToChat or shareToMoment.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.CustomerControl.ShareDialog;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.Util;
import com.zalvoza.com.doctor.adapter.Adapter_DF12;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.DoctorInfoResponse;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;

/**
 * <p><pre>
 * <b>操作</b>
 * <li>	DF12:
 *
 * <b>功能</b>
 * <li>	诊室卡
 * </pre>
 */
public class Activity_DF12 extends BaseActivity implements WebServiceInterface, ShareDialog.Onclick {

    private TextView lblDoctorName;
    private TextView lblDoctorRole;
    private TextView lblWorkPlaceName;
    private TextView lblIntro;
    private View line_expert;
    private ListView mListView;
    private ImageView imageHeader;

    /**
     * Verification status, read from preferences on create and on share click and overwritten from
     * the fetched record's COLUMN8; btnShare_onClick rereads preferences, so only the stored value
     * gates sharing.
     */
    private String verifyStatus;

    /**
     * Fetched doctor record; it stays null until GetMyInFormationTask returns a result, and both
     * the zoom handler and shareChoice check it before building URLs or messages from it.
     */
    private DoctorInfoResponse doctorInfoResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and layout go to BaseActivity first, so the findViewById calls in initViews
        // can find the views.
        super.onCreate(savedInstanceState, R.string.title_my_personal_card, com.zalvoza.com.doctor.R.layout.activity_df12, true);

        // The WeChat handle must exist before any share callback runs, since
        // IsWXAppInstalledAndSupported and shareChoice use api without a null check.
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);

        this.initViews();
        // Runs asynchronously; the views are filled later in onPostExecute, so nothing from the
        // record is available yet when the next line runs.
        new GetMyInFormationTask(this).execute();
        verifyStatus = this.preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
        if (verifyStatus.equals("FAILED")||!verifyStatus.equals("2")) {
        }
    }

    private void initViews() {
        lblDoctorName = (TextView) findViewById(R.id.lblDoctorName);
        lblDoctorRole = (TextView) findViewById(R.id.lblDoctorRole);
        lblWorkPlaceName = (TextView) findViewById(R.id.lblWorkPlaceName);
        lblIntro = (TextView) findViewById(R.id.lblIntro);

        line_expert = findViewById(R.id.line_expert);
        mListView = (ListView) findViewById(R.id.listExpert);
        imageHeader = (ImageView) findViewById(R.id.image_patient);
    }

    /**
     * Fetches the doctor record from READ_INFORMATION; BaseAsyncTask is given
     * DoctorInfoResponse.class, onPostExecute casts the result to that type, and a null result
     * leaves the screen unfilled.
     */
    public class GetMyInFormationTask extends BaseAsyncTask {

        public GetMyInFormationTask(Context context) {
            super(context, HttpUrlTools.READ_INFORMATION, DoctorInfoResponse.class);
        }

        @Override
        protected void onPostExecute(Object result) {
            doctorInfoResponse = (DoctorInfoResponse) result;

            if (doctorInfoResponse != null) {

                verifyStatus = doctorInfoResponse.getData().getCOLUMN8();
                lblDoctorName.setText(doctorInfoResponse.getData().getCOLUMN2());
                // The intro joins COLUMN4, COLUMN5 and COLUMN6, skipping each one that is blank
                // after trim, with newlines between them. For example "A", " ", "C" gives "A\nC".
                // If only COLUMN5 is set, the buffer starts with "\n", and the trim before setText
                // removes it.
                final StringBuffer buffer = new StringBuffer();
                if(!TextUtils.isEmpty(doctorInfoResponse.getData().getCOLUMN4().trim())){
                    buffer.append(doctorInfoResponse.getData().getCOLUMN4());
                }
                if(!TextUtils.isEmpty(doctorInfoResponse.getData().getCOLUMN5().trim())){
                    buffer.append("\n").append(doctorInfoResponse.getData().getCOLUMN5());
                }
                if(!TextUtils.isEmpty(doctorInfoResponse.getData().getCOLUMN6().trim())){
                    buffer.append("\n").append(doctorInfoResponse.getData().getCOLUMN6());
                }

                // When all three are blank, the label keeps whatever text the layout gave it.
                if(buffer.length()>0){
                    lblIntro.setText(buffer.toString().trim());
                }

                lblWorkPlaceName.setText(doctorInfoResponse.getFirstOrgName());
                lblDoctorRole.setText(doctorInfoResponse.getSpecialLabel());

                // COLUMN3 is a path joined to BASE_DOMAIN with a slash; the zoom handler opens the
                // same URL.
                ImageLoaderHelper.displayImage(Activity_DF12.this, HttpUrlTools.BASE_DOMAIN + "/" + doctorInfoResponse.getData().getCOLUMN3(), imageHeader);

                // The expert list is requested only after a non-null record arrives.
                loadApproveDoctor();
            }
        }
    }

    /**
     * Opens the full-size avatar in Activity_CORE01 through the IMAGEURL extra; a tap before the
     * record loads does nothing.
     */
    public void btnGoToImageZoom_onClick(View v) {
        if (doctorInfoResponse != null) {
            Intent intent = new Intent(this, Activity_CORE01.class);
            intent.putExtra("IMAGEURL", HttpUrlTools.BASE_DOMAIN + "/" + doctorInfoResponse.getData().getCOLUMN3());
            startActivity(intent);
        }
    }

    @Override
    public void webServiceCallBack(Object result) {
    }
    /**
     * 分享部分构造
     */
    private IWXAPI api;

    @Override
    public void shareToChat() {
        // false selects WXSceneSession and the name-only title.
        shareChoice(false);
    }

    @Override
    public void shareToMoment() {
        // true selects WXSceneTimeline and the longer combined title.
        shareChoice(true);
    }

    @Override
    public boolean IsWXAppInstalledAndSupported() {
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * The status is reloaded from preferences rather than taken from the fetched COLUMN8. A null
     * status lets the dialog open; any other value except "2" shows msg123 instead.
     */
    public void btnShare_onClick(final View v) {
        verifyStatus = this.preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
        if (verifyStatus != null && !verifyStatus.equals("2")) {
            Utility.customerToast(R.string.msg123);
        } else {
            final ShareDialog dialog = new ShareDialog(this, this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Builds a webpage message that links to GET_WEIXIN_DOCTOR_DETAIL followed by the doctor's
     * COLUMN1, and sends it through api.
     */
    private void shareChoice(boolean isTimeline) {
        if (doctorInfoResponse != null) {

            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = HttpUrlTools.GET_WEIXIN_DOCTOR_DETAIL + doctorInfoResponse.getData().getCOLUMN1();
            final WXMediaMessage msg = new WXMediaMessage(webpage);

            // A chat share uses just the name as its title. A timeline share uses name,
            // organisation and label separated by two spaces, e.g. "Name  Org  Label".
            if(!isTimeline){
                msg.title = doctorInfoResponse.getData().getCOLUMN2();
            }else{
                msg.title = doctorInfoResponse.getData().getCOLUMN2() + "  " +doctorInfoResponse.getFirstOrgName() + "  " + doctorInfoResponse.getSpecialLabel();
            }
            msg.description = doctorInfoResponse.getFirstOrgName() + "\n" + doctorInfoResponse.getSpecialLabel();
            // The thumbnail comes from what the avatar view currently draws. The copy is made
            // before destroyDrawingCache, so the bitmap outlives the released cache.
            imageHeader.buildDrawingCache(true);
            final Bitmap thumb = imageHeader.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
            imageHeader.destroyDrawingCache();
            msg.thumbData = Util.bmpToByteArray(thumb, true);

            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = Utility.buildTransaction("webpage");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    /**
     * Fetches the approve-for-me list. The expert divider and list keep their layout state unless
     * the response holds at least one entry.
     */
    private void loadApproveDoctor() {
        BatonRestClient.get(this, HttpUrlTools.GET_APPROVEFORME_LIST_FLAG1, null,
                new TAsyncResponse<ResponseCommon>(false, Activity_DF12.this) {
                    @Override
                    public void processData(ResponseCommon object) {
                        if (object != null) {
                            ArrayList<ResponseEntity> list = object.getData();
                            if (list != null && !list.isEmpty()) {
                                line_expert.setVisibility(View.VISIBLE);
                                mListView.setFocusable(false);
                                Adapter_DF12 dataAdapter = new Adapter_DF12(Activity_DF12.this, list);
                                mListView.setAdapter(dataAdapter);
                            }
                        }
                    }
                }, false);
    }
}
