/*
 * Searches by a keyword typed into searchEdit and shows the matches through Adapter_DF20. Pressing
 * Enter with non-blank text starts a GetMyInFormationTask for that keyword. Each finished search
 * either fills the list with a new adapter or hides it and shows lblNoResult.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DF20;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;

public class Activity_DF20 extends BaseActivity {

    private EditText searchEdit;
    private ListView listView;
    private View lblNoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_df20, R.layout.activity_df20, true);
        listView = (ListView) findViewById(R.id.listView);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        lblNoResult = findViewById(R.id.lblNoResult);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key-down event starts a search. A null event, as from an IME
                // action button, falls through and returns false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Blank or all-space input shows a prompt toast and sends no request.
                    if (v.getText().toString().trim().length() == 0) {
                        Utility.customerToast("请输入同行姓名关键字");
                    } else {
                        new GetMyInFormationTask(Activity_DF20.this, v.getText().toString().trim()).execute();
                    }
                    // The keyboard is hidden after a search and after a blank entry alike.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                    // Returning true consumes the Enter press so the default editor action does
                    // not run.
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Focus starts in the search box so the user can type at once.
        searchEdit.requestFocus();
    }


    public class GetMyInFormationTask extends BaseAsyncTask {

        public GetMyInFormationTask(Context context, String keyWord) {
            // The trimmed keyword is URL-encoded onto the end of the URL.
            super(context, HttpUrlTools.SEARCH_APPROVEFORME + Uri.encode(keyWord), ResponseCommon.class);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A non-empty result replaces the adapter each time, so a new search fully replaces
            // the old rows.
            if (result != null) {
                ResponseCommon responseCommon = (ResponseCommon) result;
                ArrayList<ResponseEntity> dataList = responseCommon.getData();
                if (dataList != null && !dataList.isEmpty()) {
                    Adapter_DF20 adapter = new Adapter_DF20(Activity_DF20.this, dataList);
                    listView.setAdapter(adapter);
                    if (listView.getVisibility() != View.VISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                        lblNoResult.setVisibility(View.GONE);
                    }
                    return;
                }
            }
            // A null result or an empty list shows the label. The check avoids resetting views
            // that are already in that state.
            if (lblNoResult.getVisibility() != View.VISIBLE) {
                lblNoResult.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }
    }


}
