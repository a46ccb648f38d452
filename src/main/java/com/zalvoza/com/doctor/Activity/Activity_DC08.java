/*
 * Shows the text of a system alert for the patient and date taken from a serialized
 * ResponseEntity, lets the doctor edit it, and sends it back. Both requests go through
 * BatonRestClient.get and return to TAsyncResponse handlers. The load fills the text field. A send
 * that comes back OK broadcasts ACTION_SEND_ALERT and finishes the page with RESULT_OK.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.Action;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.loopj.android.http.RequestParams;

public class Activity_DC08 extends BaseActivity {

    private EditText txtSystemContent;
    private ResponseEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dc08, R.layout.activity_dc08, true);
        this.txtSystemContent = (EditText) this.findViewById(R.id.txtSystemContent);
        this.getSendMessageFromServer();
    }

    @Override
    public void pageBack_onClick(View v) {
        this.returnAlertDialog();
    }

    private void getSendMessageFromServer() {
        // The entity is kept in a field because the send handler later reads COLUMN14 from it as
        // the patient code.
        entity = (ResponseEntity) this.getIntent().getSerializableExtra("TRANSFER_DATA_KEY");
        RequestParams params = new RequestParams();
        params.add("doctorName", "");
        // The load request uses COLUMN5 as the patient mobile and COLUMN8 as the alert date.
        params.add("patientMobile", entity.getCOLUMN5());
        params.add("alertDate", entity.getCOLUMN8());
        BatonRestClient.get(this, HttpUrlTools.GET_SYSTEM_ALERT, params, getSystemAlertHandler, true);
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this handler
     * already exists when getSendMessageFromServer passes it.
     */
    private TAsyncResponse<ResponseCommon> getSystemAlertHandler = new TAsyncResponse<ResponseCommon>() {
        @Override
        public void processData(ResponseCommon response) {
            if (response != null) {
                ResponseCommon commonResponse = (ResponseCommon) response;
                // The server's comment fills in the editable field. With a null reply the field
                // stays as it was, and pageCheck then decides whether sending is allowed.
                Activity_DC08.this.txtSystemContent.setText(commonResponse.getAppComment());
            }
        }
    };

    public void btnSendMessage_onClick(View v) {
        // The send happens only when pageCheck accepts the text field, with msg084 as its message.
        if (this.pageCheck(this.txtSystemContent, R.string.msg084)) {
            RequestParams params = new RequestParams();
            params.add("patientCd", this.entity.getCOLUMN14());
            params.add("appComment", this.txtSystemContent.getText().toString());
            BatonRestClient.get(this, HttpUrlTools.SEND_SYSTEM_ALERT, params, sendSystemAlertHandler, true);
        }
    }

    private TAsyncResponse<ResponseCommon> sendSystemAlertHandler = new TAsyncResponse<ResponseCommon>() {
        @Override
        public void processData(ResponseCommon response) {
            // Finishes with RESULT_OK only for an OK response; otherwise the page and its text stay.
            if (response != null && "OK".equals(response.getResult())) {
                // The broadcast is sent before finishing, so receivers registered for
                // ACTION_SEND_ALERT hear about the sent alert.
                sendBroadcast(new Intent(Action.ACTION_SEND_ALERT));
                Activity_DC08.this.setResult(RESULT_OK);
                Activity_DC08.this.finish();
            }
        }
    };


}
