/*
 * Shows one existing booking passed in as a PatientEntity extra, lets the user change doctor,
 * clinic category and item, date, times and remark, and sends either an update or a delete request
 * for it. onCreate reads the extra, binds the views, fills them and sets up the three spinners,
 * and choosing a category rebuilds the sub-item spinner. When a request's response callback runs,
 * the screen values are copied into a new PatientEntity that is handed to Activity_AB04. Finishing
 * with RESULT_OK tells the caller the booking changed.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.CustomerTimePicker;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.ClinicItemSpinnerHelper;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Activity_AB02 extends FragmentBaseActivity {
	/**
	 * Spinner rows built from the doctor list cached in shared preferences; backs spinnerDoc's
	 * adapter and its custom drop-down rows.
	 */
	private ArrayList<SpinnerSourceEntity> docList;
	private TextView lblPatientPhone;
	private TextView lblPatientName;
	private EditText txtBookDate;
	private EditText txtStartTime;
	private EditText txtEndTime;
	private EditText txtContent;
	private Spinner spinnerDoc;
	private Spinner spinnerCatItem;
	private Spinner spinnerSubItem;
	/**
	 * The booking being edited; its ids are sent back unchanged with both update and delete
	 * requests.
	 */
	private PatientEntity bookDetail;
	/**
	 * True until the first category selection, so the listener below clears the sub-item listener
	 * only once.
	 */
	private boolean isFirstIn = true;

    /**
     * Each category choice rebuilds spinnerSubItem's adapter through the helper, passing the
     * display index derived from the position and the booking's clinic item id.
     */
    private AdapterView.OnItemSelectedListener onCategorySelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            ClinicItemSpinnerHelper.getCategorySpinnerAdapter(Activity_AB02.this,
                    ClinicItemSpinnerHelper.getDisplayIndex(position), spinnerSubItem, bookDetail.getClinic_item_id());
            if (isFirstIn) {
                spinnerSubItem.setOnItemSelectedListener(null);
                isFirstIn = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_ab03,
					   R.layout.activity_ab02, true);

        // The caller must supply this extra, because setPageValue dereferences bookDetail straight
        // away.
        bookDetail = (PatientEntity) getIntent().getSerializableExtra(
				"TRANSFER_DATA_KEY");

        // Views must be bound before setPageValue writes to them and wires the spinners.
        getPageControl();

		setPageValue();

	}



	private void getPageControl() {

		lblPatientName = (TextView) findViewById(R.id.lblPatientName);
		lblPatientPhone = (TextView) findViewById(R.id.lblPatientPhone);
		txtBookDate = (EditText) findViewById(R.id.txtBookDate);
		txtStartTime = (EditText) findViewById(R.id.txt_book_time_From);
		txtEndTime = (EditText) findViewById(R.id.txt_book_time_to);
		txtContent = (EditText) findViewById(R.id.txtClinicRemark);
		spinnerDoc = (Spinner) findViewById(R.id.spinnerDoc);
		spinnerCatItem = (Spinner) findViewById(R.id.spinner_clinicCat);
		spinnerSubItem = (Spinner) findViewById(R.id.spinner_clinicSubitem);
	}

	private void setPageValue() {
		txtBookDate.setText(bookDetail.getClinic_date());
		txtStartTime.setText(bookDetail.getClinic_time_from());
		txtEndTime.setText(bookDetail.getClinic_time_to());
		lblPatientName.setText(bookDetail.getPatientName());
		lblPatientPhone.setText(bookDetail.getPatientPhone());
		// The remark box starts from clinic_item, and the update sends its text back as
		// visitItemContent.
		txtContent.setText(bookDetail.getClinic_item());
		initDoctorSpinner();
		// Runs last because selecting a category fires onCategorySelected, which needs
		// spinnerSubItem and bookDetail already in place.
		initSpinnerCat();
	}

	private void initDoctorSpinner() {
		// Generic types are erased at runtime, so Gson needs this TypeToken to build a list of
		// ResponseEntity rather than untyped maps.
		Type listType = new TypeToken<ArrayList<ResponseEntity>>() {
		}.getType();

		ArrayList<ResponseEntity> listSourceData = gson.fromJson(preferenceManage
                        .getSharedContent("SHARED_DOCTOR_LIST"), listType);

        docList = Utility.buildSpinnerSource(listSourceData, false);
		ArrayAdapter<SpinnerSourceEntity> adapter = new ArrayAdapter<SpinnerSourceEntity>(
				this, R.layout.itemlist_spinner_black_font, docList) {

			// Inflates a fresh row on every call and shows the icon only on the row matching the
			// spinner's current selection, so the open list marks the chosen doctor.
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				View view = getLayoutInflater().inflate(
						R.layout.itemlist_core01, parent, false);
				TextView label = (TextView) view.findViewById(R.id.label);

				label.setText(docList.get(position).getText());
				if (spinnerDoc.getSelectedItemPosition() == position) {
					view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				}
				return view;
			}
		};

		adapter.setDropDownViewResource(R.layout.itemlist_core01);
		spinnerDoc.setAdapter(adapter);
		// Preselects the doctor whose value equals the booking's doctor id. If no entry matches,
		// the spinner keeps its first row.
		for (int i = 0; i < docList.size(); i++) {
			if (docList.get(i).getValue()
					.equals(bookDetail.getDoctorId())) {
				spinnerDoc.setSelection(i);
				break;
			}
		}

	}

	/**
	 * Asks for confirmation first. Only the confirm button sends the delete request, carrying the
	 * booking, data type and order serials.
	 */
	public void btnDeleteBookInfo_onClick(View v) {

		Utility.dialogBuilder(this, R.string.msg_delete_alert,
				R.string.btn_confirm, R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						progressDialog = Utility
								.loadingDialog(Activity_AB02.this);
						progressDialog.show();

						RequestParams params = new RequestParams();
						params.add("bookSn", bookDetail.getBookSn());
						params.add("dataType", bookDetail.getDataType());
						params.add("orderSn", bookDetail.getOrderSn());
                        // Selections are captured at confirm time and made final so the response
                        // callback can read them.
                        final SpinnerSourceEntity docSelected = (SpinnerSourceEntity) spinnerDoc
                                .getSelectedItem();
                        final SpinnerSourceEntity itemSelected = (SpinnerSourceEntity) spinnerSubItem
                                .getSelectedItem();
						BatonRestClient.post(Activity_AB02.this,
								HttpUrlTools.DELETE_BOOK_HISTORY, params,
								new TAsyncResponse<ResponseCommon>() {

									@Override
									public void processData(ResponseCommon data) {

										progressDialog.dismiss();

										// Data type "4" only reports RESULT_OK and closes. Any
										// other type opens Activity_AB04 with a summary marked as
										// a deletion and waits for its result.
										if (!bookDetail.getDataType().equals(
                                                "4")) {
                                            PatientEntity bookInfo = new PatientEntity();
											bookInfo.setBookSn(bookDetail.getBookSn());
											bookInfo.setDoctorName(docSelected
													.getText());
											bookInfo.setClinic_item_title(itemSelected
													.getText());
											bookInfo.setClinic_item(txtContent
													.getText().toString());
											bookInfo.setClinic_date(txtBookDate
													.getText().toString());
											bookInfo.setPatientName(lblPatientName
													.getText().toString());
											bookInfo.setPatientPhone(lblPatientPhone
													.getText().toString());
											bookInfo.setClinic_time_from(txtStartTime
													.getText().toString());
											bookInfo.setClinic_time_to(txtEndTime
													.getText().toString());
											bookInfo.setDiseaseContent(bookDetail
													.getDiseaseContent());
											// Data type "3" marks the summary as a deletion,
											// paired with its display label.
											bookInfo.setDataType("3");
											bookInfo.setDataTypeDisplay("删除");
											Intent goToHisPageIntent = new Intent(
													Activity_AB02.this,
													Activity_AB04.class);
											goToHisPageIntent.putExtra(
													"TRANSFER_DATA_KEY",
													bookInfo);
											// Started for result, so onActivityResult decides how
											// this screen closes after Activity_AB04 returns.
											startActivityForResult(
													goToHisPageIntent,
													65510);
										} else {
											setResult(RESULT_OK);
                                            finish();
										}
									}
								});
					}
				});
	}

	/**
	 * Reached after the delete summary screen returns. This screen always closes, and passes
	 * RESULT_OK upward only when Activity_AB04 reported it, whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Sends the edited booking with no confirmation step. The doctor comes from spinnerDoc, and
	 * both visit fields come from the selected sub-item.
	 */
	public void btnUpdateBook_onClick(View v) {

		progressDialog = Utility.loadingDialog(Activity_AB02.this);
		progressDialog.show();

		RequestParams params = new RequestParams();
        final SpinnerSourceEntity docSelected = (SpinnerSourceEntity) spinnerDoc
                .getSelectedItem();
        final SpinnerSourceEntity itemSelected = (SpinnerSourceEntity) spinnerSubItem
                .getSelectedItem();
		params.add("doctorId", docSelected.getValue());
		params.add("bookSn", bookDetail.getBookSn());
		params.add("orderSn", bookDetail.getOrderSn());
		params.add("dataType", bookDetail.getDataType());
		params.add("patientName", bookDetail.getPatientName());
		params.add("patientMobile", bookDetail.getPatientPhone());
		params.add("bookDate", txtBookDate.getText().toString());
		params.add("bookTimeFrom", txtStartTime.getText().toString());
		params.add("bookTimeTo", txtEndTime.getText().toString());
		params.add("orgId", bookDetail.getClinic_place_id());
		params.add("visitType", itemSelected.getValue2()); // 选中value
		// The sub-item's primary value is the visit item, while value2 above supplies the visit
		// type.
		params.add("visitItem", itemSelected.getValue());
		params.add("visitItemContent", txtContent.getText().toString());

		BatonRestClient.post(Activity_AB02.this, HttpUrlTools.UPDATE_BOOK_HISTORY,
							 params, new TAsyncResponse<ResponseCommon>() {

					@Override
					public void processData(ResponseCommon data) {

						progressDialog.dismiss();
                        PatientEntity bookInfo = new PatientEntity();
						bookInfo.setBookSn(bookDetail.getBookSn());
						bookInfo.setDoctorName(docSelected.getText());
						bookInfo.setClinic_item_title(itemSelected.getText());
						bookInfo.setClinic_item(txtContent.getText().toString());
						bookInfo.setClinic_date(txtBookDate.getText()
								.toString());
						bookInfo.setPatientName(lblPatientName.getText()
								.toString());
						bookInfo.setPatientPhone(lblPatientPhone.getText()
								.toString());
						bookInfo.setClinic_time_from(txtStartTime.getText()
								.toString());
						bookInfo.setClinic_time_to(txtEndTime.getText()
								.toString());
						// Data type "2" marks the summary as an edit, paired with its display
						// label.
						bookInfo.setDataType("2");
						bookInfo.setDataTypeDisplay("修改");
                        Intent goToHisPageIntent = new Intent(Activity_AB02.this,
                                Activity_AB04.class);
                        bookInfo.setDiseaseContent(bookDetail.getDiseaseContent());
						goToHisPageIntent.putExtra("TRANSFER_DATA_KEY", bookInfo);
						// Unlike delete, Activity_AB04 is started without waiting for a result and
						// this screen finishes at once with RESULT_OK, so onActivityResult is not
						// involved.
						startActivity(goToHisPageIntent);
						setResult(RESULT_OK);
                        finish();
					}
				});
	}

	private void initSpinnerCat() {

        // The listener is attached before the adapter and selection are set, so the initial
        // category selection reaches onCategorySelected and fills the sub-item spinner.
        spinnerCatItem.setOnItemSelectedListener(onCategorySelected);
        String[] itemArray = getResources().getStringArray(R.array.clinicItem_option);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.itemlist_spinner_black_font,
                itemArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCatItem.setAdapter(adapter);
        // Index i in clinicItem_value picks row i of clinicItem_option, so the two arrays must
        // stay parallel. getVisitType() must not be null, because equals is called on it.
        for (int i = 0; i < getResources().getStringArray(R.array.clinicItem_value).length; i++) {
            if (bookDetail.getVisitType().equals(getResources().getStringArray(R.array.clinicItem_value)[i])) {
                spinnerCatItem.setSelection(i);
                break;
            }
        }
    }

	@Override
	public void pageBack_onClick(View v) {

		// Back goes through returnAlertDialog instead of closing directly.
		returnAlertDialog();
	}

	public void bookTimeFrom_onClick(View v) {
        showTimePicker(txtStartTime);
	}

	public void bookTimeTo_onClick(View v) {
        showTimePicker(txtEndTime);
	}

    /**
     * Opens a time picker seeded from the field's "HH:mm" text and writes the choice back to the
     * same field.
     */
    private void showTimePicker(final EditText editText) {
        Calendar mcurrentDate = Calendar.getInstance();
        String timeFrom = editText.getText().toString();
        // With an empty field the picker opens at the current hour of the day (0 to 23).
        int mHour = mcurrentDate.get(Calendar.HOUR_OF_DAY);
        int mMinute = mcurrentDate.get(Calendar.MINUTE);
        if (timeFrom != null && !timeFrom.equals("")) {
            // Non-empty text must hold integers on both sides of a colon, otherwise parseInt or
            // the array index throws. For example "09:45" seeds hour 9 and minute 45.
            mHour = Integer.parseInt(timeFrom.split(":")[0]);
            mMinute = Integer.parseInt(timeFrom.split(":")[1]);
        }
        CustomerTimePicker bookTimer = new CustomerTimePicker(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int selectHour, int selectMinute) {
                // Pads both parts to two digits, so hour 9 and minute 5 become "09:05".
                editText.setText(String.format("%02d", selectHour)
                        + ":" + String.format("%02d", selectMinute));

                // Picking a start time moves the end time to 30 minutes later
                if (editText.getId() == R.id.txt_book_time_From) {
                    SimpleDateFormat smDate = new SimpleDateFormat("HH:mm");
                    try {
                        // Parsing "HH:mm" yields a time on the formatter's base date, so adding 30
                        // * 60 * 1000 = 1,800,000 ms and formatting without a date wraps across
                        // midnight: "23:50" gives "00:20".
                        Date startTime = smDate.parse(editText.getText().toString());
                        long endTime = startTime.getTime() + 30 * 60 * 1000;
                        txtEndTime.setText(smDate.format(endTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, mHour, mMinute);
        bookTimer.show();
    }
}
