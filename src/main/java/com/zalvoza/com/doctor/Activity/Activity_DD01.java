/*
 * Shows a doctor's patient list grouped under the first pinyin letter of each name, with a side
 * letter bar for jumping and three tabs: every patient (filtered on the device by selectType),
 * patients under one picked tag, and patients under one picked clinic item. Pull-to-refresh, the
 * reload button, tab changes and a broadcast all lead to doRequestTask, which posts the current
 * tab's filter to the patient list URL. GetMyPatientTask and webServiceCallBack both pass the
 * response to processData, which sorts it, keeps the tab "1" copy and hands it to processCallBack.
 * processCallBack filters by tab, updates the labels, builds the letter keys and feeds the grouped
 * map to the adapter. currentTabId, selectType, tagCode and clinicItem are the shared state every
 * request and redraw reads, so they must be set before a load starts.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_DD01;
import com.zalvoza.com.doctor.custom.SlideBar;
import com.zalvoza.com.doctor.models.PatientMainResponseEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.EditTools;
import com.zalvoza.com.doctor.tools.HanziToPinyin;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;
import com.zalvoza.com.doctor.tools.Utility;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_DD01 extends TabBaseActivity implements
		WebServiceInterface {

	private EditText txtPatientPhoneName;
	private SlideBar m_SlideBar;
	private ListView lv;
	private TextView float_letter;
	private ImageView addButton;

	private Intent intent;
	/**
	 * Distinct first letters of the shown patients, in list order; the same list goes to the
	 * adapter, and the side bar uses a letter's index in it as the list position to jump to.
	 */
	private ArrayList<String> array = new ArrayList<String>();
	/**
	 * returnDataList is the full list from the last tab "1" load, empty until one came.
	 * returnDataLists is the sorted list from the latest response on any tab.
	 */
	private ArrayList<ResponseEntity> returnDataList = new ArrayList<ResponseEntity>();
	private ArrayList<ResponseEntity> returnDataLists;
	private Adapter_DD01 adapter;

	private TextView lblNormalPatientTitle;
	private TextView lblCount;
	private TextView lblFocusTitle;
	private FrameLayout frameLayout;
	private TextView lblNoResult;

	private PtrClassicFrameLayout pullToRefresh;
	private PtrClassicFrameLayout pullToRefresh_1;
	private WebServiceHelper wsh;

	private int i = 0;
	/**
	 * Filter of tab "1": "0", "1" or "2", matching the three rows of the chooser dialog; it is
	 * applied on the device in processCallBack and never sent to the server.
	 */
	private String selectType = "0";

	/**
	 * Tag sent as tagCd when tab "2" loads; reset to "-1" whenever the view returns to the first
	 * tab without a tag.
	 */
	private String tagCode = "-1";
	/**
	 * Clinic item sent as visitItemId when tab "3" loads.
	 */
	private String clinicItem = "0";
	/**
	 * Tab containers for tabs "1", "2" and "3", indexed 0 to 2 by initTab.
	 */
	private View[] tabViews = new View[3];
	/**
	 * Set after a tag or clinic pick; while true, the next tap on the first tab's button switches
	 * back to tab 0 instead of opening the filter dialog.
	 */
	private Boolean otherTabClick = false;
	/**
	 * Also appended to the request URL as the tab query value, e.g. "?tab=2".
	 */
	private String currentTabId = "1";

	/**
	 * Name of the picked tag or clinic item, cut to four characters, used as the prefix of the
	 * count label on tabs "2" and "3".
	 */
	private String tab2DisplayText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.text_patient,
				R.layout.activity_dd01, false);
		EditTools.getInstance().addActivity(this);

		// The activity must run inside a TabHostActivity; any other parent makes this cast throw.
		TabHostActivity parentActivity = (TabHostActivity) getParent();
		parentActivity.setBackground(TabHostPosition.myPatient);

		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		tabViews[0] = findViewById(R.id.tabPatient);
		tabViews[1] = findViewById(R.id.tabLabel);
		tabViews[2] = findViewById(R.id.tabClinic);
		/**************************************************************************
		 * 初始化参数
		 **************************************************************************/
		lblNormalPatientTitle = (TextView) findViewById(R.id.lblNormalPatientTitle);
		lblFocusTitle = (TextView) findViewById(R.id.lblFocusTitle);
		lblNoResult = (TextView) findViewById(R.id.lblNoResult);
		lblCount = (TextView) findViewById(R.id.lblCount);

		float_letter = (TextView) findViewById(R.id.float_letter);
		addButton = (ImageView) findViewById(R.id.patientaddbutton);
		lv = (ListView) findViewById(R.id.patient_listview);
		m_SlideBar = (SlideBar) findViewById(R.id.slideBar);
		m_SlideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {

			@Override
			public void onTouchLetterChange(boolean isTouched,
					final String letter) {
				float_letter.setText(letter);
				if (isTouched) {
					float_letter.setVisibility(View.VISIBLE);
				} else {

					// Hides the floating letter 100 ms after the finger lifts instead of at once.
					float_letter.postDelayed(new Runnable() {
						public void run() {
							float_letter.setVisibility(View.GONE);
						}
					}, 100);
				}

				// The touched letter's index in array becomes the list selection.
				int position = array.indexOf(letter);
				lv.setSelection(position);
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				intent = new Intent(Activity_DD01.this, Activity_DD04.class);
				intent.putExtra("PAGE_TARGET", "ADD");
				startActivityForResult(intent, 10002);
			}
		});

		txtPatientPhoneName = (EditText) findViewById(R.id.txtPatientPhoneName);
		txtPatientPhoneName
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// A null event comes from a soft keyboard action button, so only a real
						// Enter key event starts the search; returning false leaves the default
						// handling in place.
						if (event != null) {
							if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

								Intent searchResultIntent = new Intent(
										Activity_DD01.this, Activity_DD02.class);
								searchResultIntent.putExtra("PATIENT_NAME", v
										.getText().toString());
								// Clears the box before leaving, so it is empty when the user
								// comes back.
								v.setText("");
								InputMethodManager imm = (InputMethodManager) Activity_DD01.this
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);
								startActivity(searchResultIntent);

							}
						}

						return false;
					}

				});

		// ///////////////////////// 刷新 ////////////////////////////////////
		pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

		pullToRefresh_1 = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame_1);

		pullToRefresh.setHorizontalScrollBarEnabled(false);

		// Both refresh frames go through getDataFromServer, so on tab "1" with a filter other than
		// "0" a pull only re-filters the cached list without a request.
		pullToRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getDataFromServer();
			}
		});

		pullToRefresh_1.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				getDataFromServer();
			}
		});
		// ///////////////////////////////////////////////////////////////
		// 加载
		getDataFromServer();
		// 注册广播
		registerBroadcast();
	}

	/**
	 * Always requests, even when tab "1" has a filter that would otherwise use the cache.
	 */
	public void btnReload_onClick(View view) {
		getDataFromServer(true);
		fakeProgressBar();
	}

	public void btnGoToSearchPage_onClick(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusedView
					.getWindowToken(), 0);
		}
		Intent searchResultIntent = new Intent(Activity_DD01.this,
				Activity_DD02.class);
		startActivity(searchResultIntent);
	}

	private View[] LineViews;
	private Dialog chooseDialog;
	private Dialog dialog;
	private int j = 0;

	public void btnRegularPatientChoose_onClick(View view) {

		// Opens the filter dialog only while the first tab is already showing; otherwise clears
		// the tag and switches back to tab 0.
		if (!otherTabClick) {

			View roomView = LayoutInflater.from(this).inflate(
					R.layout.dialog_dd01, null);
			LinearLayout spinner = (LinearLayout) roomView
					.findViewById(R.id.parent);

			// 创建数据源
			LineViews = new View[3];
			j = 0;
			spinner.addView(createView("全部"));
			spinner.addView(createView("我的关注"));
			spinner.addView(createView("我的粉丝"));

			chooseDialog = new Dialog(this, R.style.loading_dialog);
			chooseDialog.setCancelable(true);
			SwipeCreater.dp2px(200, this);
			chooseDialog.setContentView(roomView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			WindowManager.LayoutParams wmlp = chooseDialog.getWindow()
					.getAttributes();
			// With TOP|LEFT gravity, x and y are offsets from the window's top-left corner,
			// placing the dialog 20 dp right of and 50 dp below the tapped button's position.
			wmlp.gravity = Gravity.TOP | Gravity.LEFT;
			int[] location = new int[2];
			// 获取控件在窗口中的(x,y)坐标
			view.getLocationInWindow(location);
			wmlp.x = location[0] + SwipeCreater.dp2px(20, this); // 设置x坐标
			wmlp.y = location[1] + SwipeCreater.dp2px(50, this); // 设置y坐标
			chooseDialog.show();
		} else {
			tagCode = "-1";
			initTab(0);
		}
		otherTabClick = false;
	}

	/**
	 * Builds one filter row; the check icon is shown when the row's label matches the current
	 * selectType, e.g. selectType "1" checks the second row.
	 */
	private View createView(String txt) {
		View recordView = LayoutInflater.from(Activity_DD01.this).inflate(
				R.layout.itemlist_core02, null);

		TextView label = (TextView) recordView.findViewById(R.id.label);
		label.setText(txt);
		if (selectType.equals("0") && txt.equals("全部")) {
			recordView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
		} else if (selectType.equals("1") && txt.equals("我的关注")) {
			recordView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
		} else if (selectType.equals("2") && txt.equals("我的粉丝")) {
			recordView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
		}
		recordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView label = (TextView) v.findViewById(R.id.label);
				String orderType = label.getText().toString();
				for (int i = 0; i < 3; i++) {
					if (orderType.equals("全部")) {
						selectType = "0";
						getDataFromServer();
					} else if (orderType.equals("我的关注")) {
						selectType = "1";
						getDataFromServer();
					} else if (orderType.equals("我的粉丝")) {
						selectType = "2";
						getDataFromServer();
					}
					// Clears the check icon of all three stored rows so only the clicked row keeps
					// it.
					LineViews[i].findViewById(R.id.icon).setVisibility(
							View.INVISIBLE);
				}
				v.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				chooseDialog.dismiss();
			}

		});
		LineViews[j] = recordView;
		j++;
		return recordView;
	}

	/**************************************************************************
	 * 网络请求
	 **************************************************************************/
	private void getDataFromServer() {

		// Filtering of tab "1" happens on the device, so for filter "1" or "2" the full list from
		// the last tab "1" load is reused; if none has arrived yet that list is empty and the
		// blank message shows.
		Boolean loadDataFromServer = true;
		if (currentTabId.equals("1")&&!selectType.equals("0")) {
			loadDataFromServer = false;
		}

		if (loadDataFromServer) {
			doRequestTask();
		} else {
			processCallBack(returnDataList);
		}
	}

	private void getDataFromServer(boolean state) {
		// Every call site passes true, so this form always sends a request, whatever the tab or
		// filter.
		if (state) {
			doRequestTask();
		}
	}

	private void doRequestTask() {
		// Only one filter key goes out per tab; tab "1" always sends "0" so the server returns the
		// full list that later feeds the on-device filters.
		HashMap<String, String> postData = new HashMap<String, String>();

		if (currentTabId.equals("1")) {
			postData.put("selectType", "0");
		} else if (currentTabId.equals("2")) {
			postData.put("tagCd", tagCode);
		} else if (currentTabId.equals("3")) {
			postData.put("visitItemId", clinicItem);
		}

		GetMyPatientTask getMyPatientTask = new GetMyPatientTask(this,
				HttpUrlTools.PATIENT_GET_PATIENT_LIST_MEMBER + "?tab="
						+ currentTabId, postData);
		getMyPatientTask.setIsLoadDataFromLocal(true);
		getMyPatientTask.execute();
	}

	@Override
	public void webServiceCallBack(Object ojb) {
		processData(ojb);
	}

	/**
	 * 请求完成
	 */
	public class GetMyPatientTask extends BaseAsyncTask {

		public GetMyPatientTask(Context mContext, String url,
				HashMap<String, String> postData) {
			super(mContext, url, PatientMainResponseEntity.class, postData);
		}

		/**
		 * Passes the result unchanged to processData, where a null result only ends the refresh
		 * animations.
		 */
		@Override
		protected void onPostExecute(Object result) {
			processData(result);
		}

	}

	/**************************************************************************
	 * 数据处理
	 **************************************************************************/
	private void processData(Object result) {

		// Ends both refresh animations first, so they stop even when the result is null.
		if (pullToRefresh != null) {
			pullToRefresh.refreshComplete();
		}
		if (pullToRefresh_1 != null) {
			pullToRefresh_1.refreshComplete();
		}

		if (result != null) {
			array = new ArrayList<String>();
			PatientMainResponseEntity responseEntity = (PatientMainResponseEntity) result;
			// Every non-null response refreshes the stored doctor status.
			preferenceManage.updateShared("SHARED_DOCTOR_STATUS",
					responseEntity.getDoctorStatus());
			if (responseEntity != null && responseEntity.getData() != null) {

				if (responseEntity.getData().size() < 1) {

					findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
					findViewById(R.id.frameLayout).setVisibility(View.GONE);
				} else {

					findViewById(R.id.lblNoResult).setVisibility(View.GONE);
					findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
				}
				// 如果返回json异步有效的话.则进行
				if (result != null && responseEntity.getData() != null) {
					// Sorted in place before both clones, so the tab copy and the cached tab "1"
					// copy share the same order; ArrayList clone is shallow, so both hold the same
					// entity objects.
					Utility.sortArrayListByFirstCharacter(responseEntity.getData(), "getCOLUMN12");
					returnDataLists = (ArrayList<ResponseEntity>) responseEntity
							.getData().clone();
					// Only a tab "1" response replaces the cache that the tab "1" filters read.
					if (currentTabId.equals("1")) {
						returnDataList = (ArrayList<ResponseEntity>) responseEntity
								.getData().clone();
					}
					processCallBack(returnDataLists);
				}
			}
		}

	}

	/**
	 * The parameter hides the field of the same name; either the fresh sorted list or the cached
	 * tab "1" list arrives here.
	 */
	private void processCallBack(ArrayList<ResponseEntity> returnDataList) {
		
		if (pullToRefresh != null) {
			pullToRefresh.refreshComplete();
		}
		if (pullToRefresh_1 != null) {
			pullToRefresh_1.refreshComplete();
		}
		
		ArrayList<ResponseEntity> normalPatientList = new ArrayList<ResponseEntity>();
		// Filter "1" keeps entries whose getCOLUMN13 equals "9", filter "2" those whose
		// getCOLUMN10 equals "9"; with COLUMN13 values "9", "0", "9" and filter "1", two rows
		// remain and the count shows 2.
		if (currentTabId.equals("1")) {

			for (int i = 0; i < returnDataList.size(); i++) {
				if (selectType.equals("0")) {
					normalPatientList.add(returnDataList.get(i));
				} else if (selectType.equals("1")) {
					if (returnDataList.get(i).getCOLUMN13().equals("9")) {
						normalPatientList.add(returnDataList.get(i));
					}
				} else if (selectType.equals("2")) {
					if (returnDataList.get(i).getCOLUMN10().equals("9")) {
						normalPatientList.add(returnDataList.get(i));
					}
				}
			}
		} else if (currentTabId.equals("2")) {
			// Tabs "2" and "3" were already filtered by the server, so every entry is shown.
			normalPatientList.addAll(returnDataList);
		} else if (currentTabId.equals("3")) {
			normalPatientList.addAll(returnDataList);
		}

		processLabelText(normalPatientList.size());

		// Keys keep first-seen order, so they follow the list's sorted order and each letter
		// appears once.
		ArrayList<String> keys = new ArrayList<String>();
		array = new ArrayList<String>();
		for (int i = 0; i < normalPatientList.size(); i++) {
			String firstChar = Utility.getFirstPinYin(normalPatientList.get(i)
					.getCOLUMN12());
			if (!keys.contains(firstChar)) {
				keys.add(firstChar);
			}
		}
		array = keys;
		HashMap<String, ArrayList<ResponseEntity>> splitPositionByLetter = Utility.splitArrayByFirstLetter(normalPatientList, "getCOLUMN12");

		// The adapter is created on the first result only; later results swap its data and refresh
		// it.
		if (adapter != null) {
			adapter.setDataSource(splitPositionByLetter, array);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new Adapter_DD01(this, splitPositionByLetter, array);
			lv.setAdapter(adapter);
		}

	}

	/**
	 * Sets the blank message and the count label for the current tab; only one count label is
	 * filled per tab, and initTab clears the other two.
	 */
	private void processLabelText(int size) {
		// 数量
		if (size < 1) {
			lblNoResult.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
			if (currentTabId.equals("1")) {
				if (selectType.equals("0")) {
					lblNoResult.setText(R.string.blank_list_006);
				} else if (selectType.equals("1")) {
					lblNoResult.setText(R.string.blank_list_007);
				} else if (selectType.equals("2")) {
					lblNoResult.setText(R.string.blank_list_008);
				}
			} else if (currentTabId.equals("2") || currentTabId.equals("3")) {
				lblNoResult.setText(R.string.blank_list_004);
			}
		} else {
			lblNoResult.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);
		}
		if (currentTabId.equals("1")) {
			if (selectType.equals("0")) {
				lblCount.setText("全部：" + size);
			} else if (selectType.equals("1")) {
				lblCount.setText("关注：" + size);
			} else if (selectType.equals("2")) {
				lblCount.setText("粉丝：" + size);
			}
		} else if (currentTabId.equals("2")) {
			// Tabs "2" and "3" share tab2DisplayText, e.g. a tag name plus "：" plus 12.
			lblFocusTitle.setText(tab2DisplayText + "：" + size);
		} else if (currentTabId.equals("3")) {
			lblNormalPatientTitle.setText(tab2DisplayText + "：" + size);
		}
	}

	/**
	 * Joins the tokens from HanziToPinyin, taking the target text from tokens of type 2 and the
	 * source text from the others, and returns the first character upper-cased; tokens giving "li"
	 * return "L", and empty input returns "".
	 */
	public String getFirstPinYin(String source) {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {

			for (HanziToPinyin.Token token : tokens) {
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().equals("") ? sb.toString() : sb.toString()
				.toUpperCase().substring(0, 1);
	}

	/**
	 * Opens the tag picker with the current tag; its answer comes back under 44000.
	 */
	public void btnFocus_onClick(View view) {
		Intent intent = new Intent(this, Activity_DD08.class);
		intent.putExtra("TRANSFER_DATA_KEY", tagCode);
		startActivityForResult(intent, 44000);
	}

	/**
	 * Opens the clinic item picker; its answer comes back under 46000.
	 */
	public void btnNormal_onClick(View view) {
		Intent intent = new Intent(this, Activity_DD10.class);
		startActivityForResult(intent, 46000);
	}

	/**
	 * 按首字母分组
	 */
	private HashMap<String, ArrayList<ResponseEntity>> splitArrayByFirstLetter(
			ArrayList<ResponseEntity> list) {
		// Groups entries by getFirstPinYin of getCOLUMN12, each group keeping the entries in input
		// order.
		HashMap<String, ArrayList<ResponseEntity>> hashMapByLetter = new HashMap<String, ArrayList<ResponseEntity>>();

		for (int i = 0; i < list.size(); i++) {
			String firstLetter = getFirstPinYin(list.get(i).getCOLUMN12());

			if (!hashMapByLetter.containsKey(firstLetter)) {
				ArrayList<ResponseEntity> tempList = new ArrayList<ResponseEntity>();
				tempList.add(list.get(i));
				hashMapByLetter.put(firstLetter, tempList);
			} else {
				hashMapByLetter.get(firstLetter).add(list.get(i));
			}

		}
		return hashMapByLetter;
	}

	// 排列
	private void sortPatientList(ArrayList<ResponseEntity> list) {

		// Bubble sort on each name's first-letter index in SlideBar.letters; a letter not in that
		// array gets -1 and so moves ahead of all others, and equal letters never swap, so their
		// order holds.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = 0; j < list.size() - 1 - i; j++) {
				int lastPositionCompare = -1;
				int forwardPositionCompare = -1;
				String a = getFirstPinYin(list.get(j).getCOLUMN12());
				String b = getFirstPinYin(list.get(j + 1).getCOLUMN12());

				for (int l = 0; l < SlideBar.letters.length; l++) {
					if (SlideBar.letters[l].equals(a)) {
						lastPositionCompare = l;
						break;
					}
				}

				for (int l = 0; l < SlideBar.letters.length; l++) {
					if (SlideBar.letters[l].equals(b)) {
						forwardPositionCompare = l;
						break;
					}
				}
				// Swaps only when the left letter comes strictly later, e.g. "M" before "A" swaps.
				if (lastPositionCompare > forwardPositionCompare) {
					ResponseEntity temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10002:
				break;
			case 40000:
				break;
			case 10001:
				break;
			// A picked tag sets tagCode, keeps at most four characters of its name (a
			// six-character name keeps its first four), and switches to tab index 1, which
			// requests with tagCd.
			case 44000:
				ResponseEntity responseEntity = (ResponseEntity) data
						.getSerializableExtra("TRANSFER_DATA_KEY");

				tagCode = responseEntity.getCOLUMN1();
				// Makes the next tap on the first tab's button return to tab 0 instead of opening
				// the dialog.
				otherTabClick = true;
				if (responseEntity.getCOLUMN2() != null
						&& responseEntity.getCOLUMN2().length() > 4) {
					tab2DisplayText = responseEntity.getCOLUMN2().substring(0,
							4);
				} else {
					tab2DisplayText = responseEntity.getCOLUMN2();
				}

				initTab(1);
				break;
			case 46000:
				responseEntity = (ResponseEntity) data
						.getSerializableExtra("TRANSFER_DATA_KEY");

				// A picked clinic item sets clinicItem and switches to tab index 2, which requests
				// with visitItemId.
				otherTabClick = true;
				clinicItem = responseEntity.getCOLUMN1();

				initTab(2);
				if (responseEntity.getCOLUMN2() != null
						&& responseEntity.getCOLUMN2().length() > 4) {
					tab2DisplayText = responseEntity.getCOLUMN2().substring(0,
							4);
				} else {
					tab2DisplayText = responseEntity.getCOLUMN2();
				}
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case 44000:
				ResponseEntity responseEntity = (ResponseEntity) data
						.getSerializableExtra("TRANSFER_DATA_KEY");
				// A cancel without a tag in the extras returns to the unfiltered first tab; a
				// cancel with one keeps showing that tag.
				if (responseEntity == null) {
					tagCode = "-1";
					otherTabClick = false;
					initTab(0);
				} else {
					tagCode = responseEntity.getCOLUMN1();
					otherTabClick = true;
					initTab(1);
					tab2DisplayText = responseEntity.getCOLUMN2();
					if (tab2DisplayText != null && tab2DisplayText.length() > 4) {
						tab2DisplayText = tab2DisplayText.substring(0, 4);
					}
				}
				break;
			}
		}
	}

	/**
	 * Resets all three tabs to a transparent background and color_169 text, looking up to two
	 * layout levels deep, then highlights tab i with the title bar color and white text on its
	 * direct TextView children only. It sets currentTabId to i + 1 as a string, clears the count
	 * labels of the other tabs and starts a request.
	 */
	private void initTab(int i) {
		for (int j = 0; j < tabViews.length; j++) {
			tabViews[j].setBackgroundColor(getResources().getColor(
					R.color.transparent));
			LinearLayout linearLayout = (LinearLayout) tabViews[j];
			LinearLayout lineSecondLevel;
			for (int k = 0; k < linearLayout.getChildCount(); k++) {
				if (linearLayout.getChildAt(k) instanceof LinearLayout) {
					lineSecondLevel = (LinearLayout) linearLayout.getChildAt(k);
					for (int h = 0; h < lineSecondLevel.getChildCount(); h++) {
						((TextView) lineSecondLevel.getChildAt(h))
								.setTextColor(getResources().getColor(
										R.color.color_169));
					}
				} else if (linearLayout.getChildAt(k) instanceof TextView) {
					((TextView) linearLayout.getChildAt(k))
							.setTextColor(getResources().getColor(
									R.color.color_169));
				}
			}
		}

		LinearLayout linearLayout = (LinearLayout) tabViews[i];
		for (int k = 0; k < linearLayout.getChildCount(); k++) {
			if (linearLayout.getChildAt(k) instanceof TextView) {
				((TextView) linearLayout.getChildAt(k)).setTextColor(getResources().getColor(
						R.color.white_color));
			}
		}
		linearLayout.setBackgroundColor(getResources().getColor(
				R.color.color_title_bar));

		if (i == 0) {
			currentTabId = "1";
			lblNormalPatientTitle.setText(R.string.txt_empty);
			lblFocusTitle.setText(R.string.txt_empty);
		} else if (i == 1) {
			lblCount.setText(R.string.txt_empty);
			lblNormalPatientTitle.setText(R.string.txt_empty);
			currentTabId = "2";
		} else if (i == 2) {
			lblCount.setText(R.string.txt_empty);
			lblFocusTitle.setText(R.string.txt_empty);
			currentTabId = "3";
		}
		getDataFromServer(true);
	}

	/**
	 * Any matching broadcast forces a fresh request for the current tab.
	 */
	public BroadcastReceiver refreshPageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getDataFromServer(true);
		}
	};

	public void registerBroadcast() {
		IntentFilter myIntentFilter = new IntentFilter(
				"com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER");
		registerReceiver(refreshPageReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate before the activity is destroyed.
		unregisterReceiver(refreshPageReceiver);
		super.onDestroy();
	}
}
