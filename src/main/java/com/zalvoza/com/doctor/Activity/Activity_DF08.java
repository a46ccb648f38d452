/*
 * Edits one profile text field: title, expertise or introduction, chosen by the "PAGE_TARGET"
 * extra. That extra sets the screen title, which extra fills the shared EditText, and which post
 * key is sent. ModifyDoctorIntroductionTask submits the text and closes the screen only when the
 * reply's result is "OK".
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.HashMap;

/**
 * 修改资料
 */
public class Activity_DF08 extends BaseActivity {
    private Button button;
    private Intent intent;
    private HashMap<String, String> map;
    private int i = 1;
    private EditText txtSubjectContent;

    public static final String TITLE = "TITLE";
    public static final String EXPERT = "EXPERT";
    public static final String INTRO = "INTRO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the title resource id has to be passed into it; any
        // target other than TITLE or EXPERT gets the introduction title.
        String pageTarget = getIntent().getStringExtra("PAGE_TARGET");
        int titleId;
        if (pageTarget.equals(TITLE))
            titleId = R.string.title_Titles;
        else if (pageTarget.equals(EXPERT))
            titleId = R.string.title_Expertise;
        else titleId = R.string.title_Introduction;
        super.onCreate(savedInstanceState, titleId, R.layout.activity_df08, true);
        txtSubjectContent = (EditText) findViewById(R.id.txtSubjectContent);
        button = (Button) findViewById(R.id.modifyinformation);
        intent = getIntent();
        // Prefill needs an exact match with one of the three constants, so an unrecognised target
        // leaves the field and hint empty.
        if (pageTarget.equals(TITLE)) {
            txtSubjectContent.setText(intent.getStringExtra("TITLECONTENT"));
            txtSubjectContent.setHint(R.string.title_Titles);
        } else if (pageTarget.equals(EXPERT)) {
            txtSubjectContent.setText(intent.getStringExtra("SPECIALCONTENT"));
            txtSubjectContent.setHint(R.string.title_Expertise);
        } else if (pageTarget.equals(INTRO)) {
            txtSubjectContent.setText(intent.getStringExtra("INTRODUCECONTENT"));
            txtSubjectContent.setHint(R.string.title_Introduction);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = getIntent();
                String titlecontents = txtSubjectContent.getText().toString().trim();
                String specialcontents = txtSubjectContent.getText().toString().trim();
                String introducecontents = txtSubjectContent.getText().toString().trim();
                // A new map is built on every click so only one key is sent. For example, target
                // "EXPERT" with text "  cardiology " posts {"special": "cardiology"}; an
                // unrecognised target posts an empty map.
                map = new HashMap<String, String>();
                if (pageTarget.equals(TITLE)) {
                    map.put("title", titlecontents);
                } else if (pageTarget.equals(EXPERT)) {
                    map.put("special", specialcontents);
                } else if (pageTarget.equals(INTRO)) {
                    map.put("introduce", introducecontents);
                }
                ModifyDoctorIntroductionTask modifyDoctorIntroductionTask = new ModifyDoctorIntroductionTask(Activity_DF08.this, HttpUrlTools.SET_DOCOR_INFO, map);
                modifyDoctorIntroductionTask.execute();
            }


        });
    }

    public class ModifyDoctorIntroductionTask extends BaseAsyncTask{
        public ModifyDoctorIntroductionTask(Context context, String Url, HashMap<String, String> postData) {
            super(context, Url, postData);
        }

        @Override
        protected void onPostExecute(Object result) {

            ResponseCommon returnValue = (ResponseCommon) result;
                // Any reply other than "OK", or no reply at all, keeps the screen open with the
                // typed text and shows no message.
                if (returnValue != null && returnValue.getResult().equals("OK")){

                    finish();
                }
        }
    }
}
