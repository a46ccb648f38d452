/*
 * Lets a doctor add or edit a workplace or, when entered from registration, pick a hospital and a
 * role as one step of signing up. The intent extras read in getPageTransferData decide the mode
 * before the layout is built, and setPageControlStatus and getPageControl then show the matching
 * panels. A hospital picked in the chooser comes back through onActivityResult into
 * workplaceSelect and isNewInputHospital. The register path and buildPostData read those two
 * fields to fill either a RegisterModel or a server request. OperateMyWorkplaceTask sends add or
 * modify requests, caches the returned organisation list in shared preferences, then broadcasts a
 * change and closes the page.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.HospitalResponse;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.RegisterModel;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

public class Activity_DR04 extends BaseActivity {
    /**
     * Workplace being edited, parsed from the TRANSFER_DATA_KEY JSON. It is set only when
     * PAGE_TARGET is non-empty and not ADD, so it stays null in add mode.
     */
    private ResponseEntity transfer_entity;

    private TextView lblChoose;
    private TextView lblRegister;

    private LinearLayout lineAdd;
    private LinearLayout lineUpdate;
    private LinearLayout lineRegister;

    private EditText txtRealName;
    private EditText txtHospitalName;
    private EditText txtHospitalPhone;
    /**
     * Hospital returned by the chooser. It stays null until a result arrives, and the update
     * handler uses that null to fall back to the existing workplace's org id.
     */
    private ResponseEntity workplaceSelect;

    private Boolean isAdd = false;
    /**
     * True after the chooser returns 604 (a typed-in hospital) and false after an existing one is
     * picked; this flag chooses which field set buildPostData and the register path send.
     */
    private Boolean isNewInputHospital = false;
    private boolean isFromLoginPage = false;
    /**
     * Role sent at registration, one of "1" to "5" matching the five radio images; it stays "1" if
     * the user never taps a role.
     */
    private String selectRole = "1";

    // 职位别选择图片的控件Id
    private int[] selectedIds = new int[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because isFromLoginPage, set here, chooses the title
        // passed to it.
        getPageTransferData();

        int titleId = R.string.title_work_place;
        if (isFromLoginPage) {
            titleId = R.string.title_register;
        }

        super.onCreate(savedInstanceState, titleId, R.layout.activity_dr04, true);
        initPage();

        // Indexes 0 to 4 hold the five radio images that btnRoleSelect_onClick resets before
        // marking the tapped one.
        selectedIds[0] = R.id.imageViewSelect1;
        selectedIds[1] = R.id.imageViewSelect2;
        selectedIds[2] = R.id.imageViewSelect3;
        selectedIds[3] = R.id.imageViewSelect4;
        selectedIds[4] = R.id.imageViewSelect5;
    }

    private void initPage() {
        getPageControl();
        setPageControlStatus();
    }

    private void setPageControlStatus() {
        // 根据画面状态，设定显示内容
        if (isAdd) {
            // In add mode the hospital fields stay disabled until onActivityResult enables them,
            // so a name and phone can only be typed once a hospital has been chosen.
            lineAdd.setVisibility(View.VISIBLE);
            if (isFromLoginPage) {
                // The real-name row and its label appear only in the registration flow.
                lineRegister.setVisibility(View.VISIBLE);
                lblRegister.setVisibility(View.VISIBLE);
            }

            txtHospitalName.setEnabled(false);
            txtHospitalPhone.setEnabled(false);
        } else {
            ((TextView) findViewById(R.id.lblChoose)).setText(transfer_entity.getCOLUMN9());
            ((TextView) findViewById(R.id.lblChoose)).setTextColor(getResources().getColor(R.color.black));
            // Edit mode prefills from transfer_entity: column 9 as the label text, column 2 as the
            // name and column 6 as the phone.
            txtHospitalName.setText(transfer_entity.getCOLUMN2());
            lineUpdate.setVisibility(View.VISIBLE);
            txtHospitalPhone.setText(transfer_entity.getCOLUMN6());
        }
    }

    public void btnChooseWorkplace_onClick(View view) {
        /**
         * 已经AUTH了的，不需要再选择
         */
        if (transfer_entity != null && (transfer_entity.getCOLUMN8().equals("2") || transfer_entity.getCOLUMN8().equals("9"))) {
            // Returns without opening the chooser when the edited workplace's column 8 is "2" or
            // "9". In add mode transfer_entity is null, so the chooser always opens.
            return;
        } else {
            Intent intent = new Intent(Activity_DR04.this, Activity_DR08.class);
            // Request code 65300 is the one onActivityResult checks before reading an existing
            // hospital.
            startActivityForResult(intent, 65300);
        }
    }

    public void btnRoleSelect_onClick(View view) {
        // Clears all five radio images first, so only the one marked below shows as selected.
        for (int j = 0; j < selectedIds.length; j++) {
            ImageView selectView = (ImageView) findViewById(selectedIds[j]);
            selectView.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_unselect));
        }

        LinearLayout container = (LinearLayout) view;
        // The tapped view must be a LinearLayout, and only its first ImageView child is used, with
        // that child's id mapped to a role string. For example, a row holding imageViewSelect3
        // sets selectRole to "3". A child with any other id leaves selectRole unchanged but still
        // gets the selected icon.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ImageView) {
                ImageView selectView = (ImageView) container.getChildAt(i);
                switch (selectView.getId()) {
                    case R.id.imageViewSelect1:
                        selectRole = "1";
                        break;
                    case R.id.imageViewSelect2:
                        selectRole = "2";
                        break;
                    case R.id.imageViewSelect3:
                        selectRole = "3";
                        break;
                    case R.id.imageViewSelect4:
                        selectRole = "4";
                        break;
                    case R.id.imageViewSelect5:
                        selectRole = "5";
                        break;
                }
                selectView.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_select));
                // Stops after the first ImageView child.
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For RESULT_OK with code 65300 the label is first set to hint004 and then overwritten
        // with the hospital's column 2.
        if (resultCode == RESULT_OK) {
            ((TextView) findViewById(R.id.lblChoose)).setText(R.string.hint004);

            // 选择已经存在的医院
            if (requestCode == 65300) {
                workplaceSelect = (ResponseEntity) data.getSerializableExtra("TRANSFER_DATA_KEY");
                // Chooser entities use a different column layout from transfer_entity: column 6 is
                // the name, column 5 the phone and column 2 the label text.
                txtHospitalName.setText(workplaceSelect.getCOLUMN6());
                txtHospitalPhone.setText(workplaceSelect.getCOLUMN5());
                txtHospitalName.setEnabled(true);
                txtHospitalPhone.setEnabled(true);
                ((TextView) findViewById(R.id.lblChoose)).setText(workplaceSelect.getCOLUMN2());
                ((TextView) findViewById(R.id.lblChoose)).setTextColor(getResources().getColor(R.color.black));
                findViewById(R.id.lblChoose).setFocusable(false);
                // For an existing hospital, buildPostData sends its column 1 as orgId.
                isNewInputHospital = false;
            }
        } else if (resultCode == 604) {
            // 新输入医院
            workplaceSelect = (ResponseEntity) data.getSerializableExtra("TRANSFER_DATA_KEY");
            // Result 604 is taken whatever the request code is. workplaceSelect still carries
            // province (column 3) and city (column 7) even though the name and phone are cleared
            // for typing.
            findViewById(R.id.lblChoose).setFocusable(true);
            ((TextView) findViewById(R.id.lblChoose)).setText(R.string.hint021);
            ((TextView) findViewById(R.id.lblChoose)).setTextColor(getResources().getColor(R.color.black));
            txtHospitalName.setText(R.string.txt_empty);
            txtHospitalPhone.setText(R.string.txt_empty);
            txtHospitalName.setEnabled(true);
            txtHospitalPhone.setEnabled(true);
            // Makes buildPostData and the register path send orgId "0" with the typed name.
            isNewInputHospital = true;
        }
    }

    public void btnAddMyWorkplace_onClick(View view) {
        // 如果是从注册页面过来的，转到注册的下一步，其他情况直接添加工作地点
        if (isFromLoginPage) {
            // The registration path validates the input and fills the RegisterModel passed in
            // through the intent. It then hands the model on to Activity_DR11 instead of calling
            // the server.
            if (pageCheck(txtRealName, R.string.msg008)) {
                // 医生姓名的字符不超过5个字
                if (txtRealName.getText().toString().trim().length() > 5) {
                    // A trimmed name longer than five characters is rejected, so a six-character
                    // name stops here while a five-character one passes.
                    Utility.customerToast(R.string.msg_max_five_words);
                    return;
                } else {
                    // Parses the same TRANSFER_DATA_KEY extra that holds the registration data so
                    // far; the fields set below are added to it.
                    RegisterModel registerModel = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), RegisterModel.class);

                    // A label still holding this fixed prompt literal means no chooser result has
                    // replaced its text.
                    if (((TextView) findViewById(R.id.lblChoose)).getText().toString().equals("请选择")) {
                        Utility.customerToast(R.string.msg105);
                        return;
                    } else if (!pageCheck(txtHospitalName, R.string.msg009) || !pageCheck(txtHospitalPhone, R.string.msg010)) {
                        return;
                    } else {
                        if (isNewInputHospital) {
                            // 选择输入医院
                            registerModel.setOrgName(txtHospitalName.getText().toString());
                            // Province and city come from workplaceSelect, which onActivityResult
                            // sets in both of its branches.
                            registerModel.setProvince(workplaceSelect.getCOLUMN3());
                            registerModel.setCity(workplaceSelect.getCOLUMN7());
                            registerModel.setAddress("");
                            registerModel.setTel(txtHospitalPhone.getText().toString());
                            // orgId "0" is the value both send paths use for a typed-in hospital.
                            registerModel.setOrgId("0");
                        } else {
                            // 选择存在医院
                            if (!pageCheck(txtHospitalName, R.string.msg044) || !pageCheck(txtHospitalPhone, R.string.msg010)) {
                                return;
                            }
                            // An existing hospital sends its own id and address along with the
                            // possibly edited name and phone.
                            registerModel.setOrgId(workplaceSelect.getCOLUMN1());
                            registerModel.setOrgName(txtHospitalName.getText().toString());
                            registerModel.setProvince(workplaceSelect.getCOLUMN3());
                            registerModel.setCity(workplaceSelect.getCOLUMN7());
                            registerModel.setAddress(workplaceSelect.getCOLUMN4());
                            registerModel.setTel(txtHospitalPhone.getText().toString());
                        }

                        // Role and name are set only after one of the hospital branches has passed
                        // its checks.
                        registerModel.setRoleId(selectRole);
                        registerModel.setDoctorName(txtRealName.getText().toString());
                    }
                    Intent intent = new Intent(Activity_DR04.this, Activity_DR11.class);

                    // Forwards referPage as PAGE_SOURCE only when it is present.
                    if (referPage != null) {
                        intent.putExtra("PAGE_SOURCE", referPage);
                    }
                    intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(registerModel));
                    startActivity(intent);
                }
            }
        } else {
            // Outside registration the page posts to ADD_ORG. buildPostData shows a message and
            // returns false on any missing field, so the task only runs with a full field set.
            OperateMyWorkplaceTask addMyWorkplaceTask = new OperateMyWorkplaceTask(Activity_DR04.this, HttpUrlTools.ADD_ORG);
            if (buildPostData(addMyWorkplaceTask)) {
                addMyWorkplaceTask.execute();
            }
        }
    }

    public void btnUpdateMyWorkplace_onClick(View view) {
        // Edit mode posts to MODIFY_ORG, keyed by the edited workplace's column 1 sent as jobId.
        OperateMyWorkplaceTask updateMyWorkplaceTask = new OperateMyWorkplaceTask(Activity_DR04.this, HttpUrlTools.MODIFY_ORG);

        if (((TextView) findViewById(R.id.lblChoose)).getText().toString().equals("请选择")) {
            Utility.customerToast(R.string.msg105);
            return;
        } else if (!pageCheck(txtHospitalName, R.string.msg044) || !pageCheck(txtHospitalPhone, R.string.msg010)) {
            return;
        } else {
            updateMyWorkplaceTask.addPostData("jobId", transfer_entity.getCOLUMN1());
            // With a chooser result, buildPostData sends that hospital's full field set, and jobId
            // is added again afterwards.
            if (workplaceSelect != null) {
                if (buildPostData(updateMyWorkplaceTask)) {
                    updateMyWorkplaceTask.addPostData("jobId", transfer_entity.getCOLUMN1());
                    updateMyWorkplaceTask.execute();
                }
            } else {
                // Without a chooser result, the current organisation (column 3 of transfer_entity)
                // is kept, and only the edited name and phone are sent with it.
                updateMyWorkplaceTask.addPostData("orgId", transfer_entity.getCOLUMN3());
                updateMyWorkplaceTask.addPostData("orgName", txtHospitalName.getText().toString());
                updateMyWorkplaceTask.addPostData("tel", txtHospitalPhone.getText().toString());

                updateMyWorkplaceTask.execute();
            }
        }
    }

    /**
     * Checks the label and both fields, then adds the request fields to task. It returns false
     * without touching task when any check fails, and it reads workplaceSelect once the label
     * check passes.
     */
    private boolean buildPostData(BaseAsyncTask task) {
        if (((TextView) findViewById(R.id.lblChoose)).getText().toString().equals("请选择")) {
            Utility.customerToast(R.string.msg105);
            return false;
        } else if (!pageCheck(txtHospitalName, R.string.msg044)) {
            return false;
        } else if (!pageCheck(txtHospitalPhone, R.string.msg010)) {
            return false;
        } else {
            if (isNewInputHospital) {
                // 选择输入医院
                task.addPostData("orgName", txtHospitalName.getText().toString());
                // A typed-in hospital sends its city under cityId with orgId "0". The
                // existing-hospital branch uses city instead and also adds orgFullName and
                // address.
                task.addPostData("province", workplaceSelect.getCOLUMN3());
                task.addPostData("cityId", workplaceSelect.getCOLUMN7());
                task.addPostData("tel", txtHospitalPhone.getText().toString());
                task.addPostData("orgId", "0");
            } else {
                // 选择存在医院
                task.addPostData("orgId", workplaceSelect.getCOLUMN1());
                task.addPostData("orgName", txtHospitalName.getText().toString());
                task.addPostData("orgFullName", workplaceSelect.getCOLUMN2());
                task.addPostData("province", workplaceSelect.getCOLUMN3());
                task.addPostData("city", workplaceSelect.getCOLUMN7());
                task.addPostData("address", workplaceSelect.getCOLUMN4());
                task.addPostData("tel", txtHospitalPhone.getText().toString());
            }

            return true;
        }
    }

    private void getPageControl() {
        // Looks up the views, so it must run after super.onCreate has set the layout.
        lineAdd = (LinearLayout) findViewById(R.id.lineAdd);
        lineUpdate = (LinearLayout) findViewById(R.id.lineUpdate);
        txtHospitalPhone = (EditText) findViewById(R.id.txtHospitalPhone);
        txtHospitalName = (EditText) findViewById(R.id.txtHospitalName);
        lineRegister = (LinearLayout) findViewById(R.id.lineRegister);
        lblRegister = (TextView) findViewById(R.id.lblRegister);
        txtRealName = (EditText) findViewById(R.id.txtRealName);

        if (isFromLoginPage) {
            ((Button) findViewById(R.id.btnSave)).setText(R.string.btn_next_step);
            // Registration mode hides the alert text and shows the role panel.
            findViewById(R.id.lblAlert).setVisibility(View.GONE);
            findViewById(R.id.lineRolePanel).setVisibility(View.VISIBLE);
        }else {
            ((Button) findViewById(R.id.btnSave)).setText(R.string.button_finish);
        }
    }

    private void getPageTransferData() {
        // Only a PAGE_TARGET of "ADD" sets add mode, and a PAGE_SOURCE equal to PV2R further marks
        // it as the registration flow. Any other non-empty target is edit mode, with the workplace
        // passed as JSON.
        String pageTarget = getIntent().getStringExtra("PAGE_TARGET");
        if (pageTarget != null && !pageTarget.equals("")) {
            if (pageTarget.equals("ADD")) {
                PageIds pageSource = (PageIds) getIntent().getSerializableExtra("PAGE_SOURCE");
                isAdd = true;
                if (pageSource != null && pageSource.equals(PageIds.PV2R)) {
                    isFromLoginPage = true;
                }
            } else {
                transfer_entity = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), ResponseEntity.class);
            }
        }
    }

    @Override
    public void pageBack_onClick(View view) {
        // Registration closes the page directly; the other modes go through returnAlertDialog.
        if (isFromLoginPage) {
            super.finish();
        } else {
            returnAlertDialog();
        }
    }

    /**
     * Request task whose response is parsed as HospitalResponse.
     */
    class OperateMyWorkplaceTask extends BaseAsyncTask {

        /**
         * Set only by the three-argument constructor. Both handlers here use the two-argument one,
         * so their results take the broadcast-and-finish branch.
         */
        private Boolean m_IsRegisterUser = false;

        public OperateMyWorkplaceTask(Context context, String requestUrl) {
            super(context, requestUrl, HospitalResponse.class);
        }

        public OperateMyWorkplaceTask(Context context, String requestUrl, Boolean isRegisterUser) {
            super(context, requestUrl, HospitalResponse.class);
            this.m_IsRegisterUser = isRegisterUser;
        }

        @Override
        protected void onPostExecute(Object data) {
            // A null result does nothing and leaves the page open.
            if (data == null) {
            } else {
                HospitalResponse hospitalResponse = (HospitalResponse) data;

                SharedPreferenceManage manage = new SharedPreferenceManage(Activity_DR04.this);
                // The returned org list is cached before branching, for register and non-register
                // requests alike.
                manage.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(((HospitalResponse) data).getOrgLst()));

                if (this.m_IsRegisterUser) {
                    // OK goes to Activity_DR03, and EXISTED goes to Activity_DR02 with a message.
                    // Any other result stays on this page.
                    if (hospitalResponse.getResult().equals("OK")) {
                        Intent intent = new Intent(Activity_DR04.this, Activity_DR03.class);
                        if (referPage != null) {
                            intent.putExtra("PAGE_SOURCE", referPage);
                        }
                        startActivity(intent);
                    } else if (hospitalResponse.getResult().equals("EXISTED")) {
                        Intent intent = new Intent(Activity_DR04.this, Activity_DR02.class);
                        startActivity(intent);

                        Utility.customerToast(R.string.msg_exists_same_phone_doctor);
                    }
                } else {
                    // Non-register requests always broadcast the change action and finish, without
                    // checking the result string.
                    Intent updateIntent = new Intent("com.zalvoza.doctor.ACTION_WORK_PLACE_CHANGE");
                    sendBroadcast(updateIntent);

                    finish();
                }
            }
        }

    }

}
