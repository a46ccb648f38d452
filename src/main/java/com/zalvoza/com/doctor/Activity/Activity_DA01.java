/*
 * Shows one week of bookings for the selected workplace. The week's first day is kept in shared
 * preferences under EXT_START_DATE as yyyy/MM/dd; getDataFromService fills the date labels and
 * posts that date, period 0 and the workplace id to the book-list endpoint through
 * CommonAsyncTask. The reply arrives in webServiceCallBack, which hands the date rows and booking
 * rows to Adapter_DA01 and picks the row to scroll to. Week buttons, both date pickers, the
 * workplace spinner, both pull-to-refresh layouts and two broadcasts all end in
 * getDataFromService. One Calendar and one SimpleDateFormat are shared by every method, so each
 * caller sets the time or pattern it needs before use.
 */
package com.zalvoza.com.doctor.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DA01;
import com.zalvoza.com.doctor.models.AssistBookResponseEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;
import com.zalvoza.com.doctor.tools.Utility;
import com.zalvoza.com.doctor.tools.WorkPlaceSpinnerBuilder;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 预约一览页面
 */
@SuppressLint("SimpleDateFormat")
public class Activity_DA01 extends FragmentTabBaseActivity implements WebServiceInterface{

	/**
	 * Preference keys. EXT_WORKPLACE_VALUE holds the id of the chosen workplace: setPageValue
	 * restores the spinner from it, and getDataFromService sends it as searchOrgId.
	 */
	public static String EXT_WORKPLACE_TEXT = "WORK_PLACE_TEXT";
	public static String EXT_WORKPLACE_VALUE = "WORK_PLACE_VALUE";
	
	/**
	 * Preference key for the first day of the displayed week, stored as yyyy/MM/dd. The week
	 * buttons move it by seven days, and the date pickers and today button reset it to a Monday.
	 */
	public static String EXT_START_DATE = "START_DATE";
	public static String EXT_DISPLAY_PERIOD = "DISPLAY_PERIOD";
	public static String EXT_DISPLAY_PERIOD_VALUE = "DISPLAY_PERIOD_VALUE";

	// 今日日期
	private TextView lblCurrentDay;
	
	// 查询周的开始日期
	private TextView lblStartDay;

	// 查询周的结束日期
	private TextView lblEndDay;

	// 就诊情报列表数据
	private ListView listBookingInfo;

	// 科室名称
	private Spinner spinner_workPlace;

	// 下拉刷新布局
	private PtrClassicFrameLayout pullToRefresh;
	/**
	 * Second pull-to-refresh layout, shown instead of pullToRefresh when there is no workplace or
	 * the server returns no dates, so the user can still pull to reload.
	 */
	private PtrClassicFrameLayout ptrRefresh;

	/**
	 * Header row above the list, hidden together with pullToRefresh when no workplace is stored.
	 */
	private View topLayout;

	/**
	 * Created on the first non-empty result, then reused with new data on later results.
	 */
	private Adapter_DA01 adapter_da01;

	/**
	 * When true, the next result scrolls the list to today's row. Only the today button sets it;
	 * the other navigation paths clear it.
	 */
	private boolean isSelectToday = false;
	/**
	 * When true, a result with isSelectToday false scrolls the list back to its first row. The
	 * refresh broadcast clears it so the list keeps its position; the week buttons set it again.
	 */
	private boolean isCurrentPageSelect = true;
	
	private int i = 0; 

	// 显示的预约日期列表
	private ArrayList<ResponseEntity> returnDataList;
	// 预约数据列表
	private ArrayList<ResponseEntity> bookDataList;

	/**
	 * Shared formatter whose pattern switches between yyyy/MM/dd and MM/dd. getDataFromService
	 * leaves it on MM/dd, so any later parse of a stored date must apply yyyy/MM/dd first.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

	/**
	 * Shared by every date step and by getWeekOfDate, which also moves its time. Each method sets
	 * its time before reading it.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	
	/**
	 * Created on the main thread with the activity, so it runs there. Message 0 closes the dialog
	 * if it is showing and then shows progressDialog; message 1 dismisses it. The worker threads
	 * below only post these messages and never touch the dialog themselves.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {	
			if (msg.what == 0) { 
		 		if (progressDialog != null && progressDialog.isShowing()) {
		 			progressDialog.dismiss(); 
		 		}
		 		progressDialog.show();
			} else if (msg.what == 1) {
				progressDialog.dismiss(); 
			}
		}; 
	}; 
	

	/**
	 * 当首页的页面参数有任何的变更时，刷新当前页面
	 */
	public BroadcastReceiver BookListPageReceiver = new BroadcastReceiver() {
		// A workplace change rebuilds the spinner and its selection. The refresh action reloads
		// with isCurrentPageSelect cleared, so the list is not scrolled back to its top.
		public void onReceive(Context context, Intent intent) {

			String actionTag = intent.getAction();
			if (actionTag.equals("com.zalvoza.doctor.ACTION_WORK_PLACE_CHANGE")) {
				// 设置页面表示内容
				setPageValue();
			} else if (actionTag.equals("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE")) {
				isCurrentPageSelect = false;
				getDataFromService();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.string.tabhost_book, R.layout.activity_da01, false);
		// The activity must be hosted in a TabHostActivity; any other parent makes this cast
		// throw.
		TabHostActivity parentActivity = (TabHostActivity) getParent();
		parentActivity.setBackground(TabHostPosition.book);
		
		// Makes set(DAY_OF_WEEK, ...) on this instance resolve inside a Monday-to-Sunday week.
		// getDataFromService keeps this instance and only moves its time.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);

		// Widgets must be looked up first, because setPageValue uses the spinner and may call
		// getDataFromService, which writes to the labels.
		getPageWidget();
		setPageValue();
		
		// 就诊情报下拉刷新事件
		pullToRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				// Clearing the flag lets a pulled refresh scroll to the first row when
				// isCurrentPageSelect is set.
				isSelectToday = false;
				// 读取就诊情报信息
				getDataFromService();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				// Allows the pull only when the content is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		// 没有科室的情况下
		ptrRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				isSelectToday = false;
				// 读取就诊情报信息
				getDataFromService();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
        // 通知未读数量更新
    	Intent getUnreadIntent = new Intent("com.zalvoza.doctor.UNREAD_CHANGE"); 
    	// 发送广播
    	sendBroadcast(getUnreadIntent);

		// 注册广播
		registerBroadcastReceiver();
		
		// The loading dialog field comes from the base class. It is created here, before the first
		// load, so later message 0 and 1 calls have a dialog to act on.
		progressDialog = Utility.loadingDialog(this);
		
		// 读取就诊情报信息
		getDataFromService();

	}

	/**
	 * 跳转到查询当前时间点的信息
	 * 
	 * @param view
	 */
	public void btnCurrentDay_onClick(View view) {
		
		// The dialog is replaced and then shown by message 0 from a worker thread. A second thread
		// sends message 1 after 400 ms, and webServiceCallBack also sends 1 when the reply
		// arrives.
		replaceLoadingDialog();
		Thread thread = new Thread(new Runnable() { public void run(){
				// An uptime of 0 is already past, so the message is handled as soon as the main
				// thread is free.
				mHandler.sendEmptyMessageAtTime(0, 0);
				
			}});
		thread.start();

		// Makes webServiceCallBack scroll to today's row instead of the first row.
		isSelectToday = true;
		Date date = null;
		try {
			// getCurrentWeekMondayDate applies yyyy/MM/dd before formatting, so this parse uses
			// the matching pattern.
			date = simpleDateFormat.parse(getCurrentWeekMondayDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);

		// Stores the current Monday; getDataFromService then builds its labels and request from
		// it.
		preferenceManage.updateShared(EXT_START_DATE, simpleDateFormat.format(calendar.getTime()));

		getDataFromService();
		
		
		Thread thread2 = new Thread(new Runnable() { public void run(){
            try {  
                Thread.sleep(400);  
            } catch (InterruptedException e) {  
                e.printStackTrace();  
            }  
			mHandler.sendEmptyMessageAtTime(1, 0);
		}});
		thread2.start();
		

	}
	
	/**
	 * A new loading dialog takes the field. One still showing is closed first, since nothing
	 * could reach it afterwards.
	 */
	private void replaceLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = Utility.loadingDialog(this);
	}

	/**
	 * Maps DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, to the indexes 0 to 6 of
	 * the names array. For example, Wednesday is 4, giving index 3, the fourth name. This moves
	 * the shared calendar to date.
	 */
	public String getWeekOfDate(Date date) {  
        String[] weekDaysName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        calendar.setTime(date);  
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (intWeek < 0){
        	intWeek = 0;
        }
        return weekDaysName[intWeek];  
    } 
	

	/**
	 * 刷新当前画面
	 */
	public void btnReload_onClick(View view) {

		// Reloads the stored week without changing isSelectToday or isCurrentPageSelect, so the
		// scroll target is whatever the last navigation set.
		replaceLoadingDialog();
		Thread thread = new Thread(new Runnable() { public void run(){
				mHandler.sendEmptyMessageAtTime(0, 0);
				
			}});
		thread.start();
		getDataFromService();
		Thread thread2 = new Thread(new Runnable() { public void run(){
            try {  
                Thread.sleep(400);  
            } catch (InterruptedException e) {  
                e.printStackTrace();  
            }  
			mHandler.sendEmptyMessageAtTime(1, 0);
		}});
		thread2.start();
	}

	/**
	 * 取得画面层控件对象函数
	 */
	private void getPageWidget() {
		
		pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		ptrRefresh = (PtrClassicFrameLayout) findViewById(R.id.ptrRefresh);

		spinner_workPlace = (Spinner) findViewById(R.id.spinner_workplace);
		lblStartDay = (TextView) findViewById(R.id.lblStartDay); // 开始日期
		lblEndDay = (TextView) findViewById(R.id.lblEndDay); // 结束日期
		listBookingInfo = (ListView) findViewById(R.id.order_Data_listview); // 数据列表

		topLayout = findViewById(R.id.line_top_layout);

		lblCurrentDay = (TextView) findViewById(R.id.lblCurrentDate); // 当前日期
	}

	/**
	 * 跳转到病人搜索页面
	 * 
	 * @param view
	 */
	public void btnSearchPatient(View view) {
		// Opens the patient search screen with the book-list detail type under TRANSFER_DATA_KEY.
		Intent intent = new Intent(this, Activity_DD02.class);
		intent.putExtra("TRANSFER_DATA_KEY", Activity_DD02.DetailType.bookList);
		startActivity(intent);
	}

	/**
	 * 跳转到下一周
	 * 
	 * @param view
	 *            该事件被触发时的控件对象
	 */
	public void btnNextWeek_onClick(View view) {	

		// Week navigation always scrolls the new result to its first row.
		isSelectToday = false;
		isCurrentPageSelect = true;
		replaceLoadingDialog();
		Thread thread = new Thread(new Runnable() { public void run(){
				mHandler.sendEmptyMessageAtTime(0, 0);
				
			}});
		thread.start();
		
		Date date = null;
		try {
			// The pattern is set again because the previous getDataFromService left MM/dd.
			simpleDateFormat.applyPattern("yyyy/MM/dd");
			// When no start date is stored, the stored value is the text FAILED. Parsing it
			// throws, so the catch block starts from the current Monday instead.
			date = simpleDateFormat.parse(preferenceManage.getSharedContent(EXT_START_DATE));
			calendar.setTime(date);
			// Adding seven days moves Monday to the next Monday; Calendar rolls over month and
			// year ends.
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			preferenceManage.updateShared(EXT_START_DATE, simpleDateFormat.format(calendar.getTime()));

			// 读取就诊情报信息
			getDataFromService();
		} catch (Exception e) {
			// Fallback: the week after the current one, stored and loaded the same way.
			try {
				date = simpleDateFormat.parse(getCurrentWeekMondayDate());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			preferenceManage.updateShared(EXT_START_DATE, simpleDateFormat.format(calendar.getTime()));

			// 读取就诊情报信息
			getDataFromService();
		}
		// Dismisses the dialog after 400 ms whether or not the reply has arrived.
		Thread thread2 = new Thread(new Runnable() { public void run(){
            try {  
                Thread.sleep(400);  
            } catch (InterruptedException e) {  
                e.printStackTrace();  
            }  
			mHandler.sendEmptyMessageAtTime(1, 0);
		}});
		thread2.start();
	}
		
	/**
	 * 跳转到上一周
	 * 
	 * @param view
	 *            该事件被触发时的控件对象
	 */
	public void btnPreviousWeek_onClick(View view) {
		
		
		// Mirror of btnNextWeek_onClick, moving the stored start back seven days.
		isSelectToday = false;
		isCurrentPageSelect = true;
		// 显示等待窗口
		replaceLoadingDialog();
		Thread thread = new Thread(new Runnable() { public void run(){
				mHandler.sendEmptyMessageAtTime(0, 0);
				
			}});
		thread.start(); 
		
		Date date = null;
		try {
			simpleDateFormat.applyPattern("yyyy/MM/dd");
			date = simpleDateFormat.parse(preferenceManage.getSharedContent(EXT_START_DATE));
			calendar.setTime(date);
			// Monday to the Monday before, for example across a month start into the previous
			// month.
			calendar.add(Calendar.DAY_OF_MONTH, -7);
			preferenceManage.updateShared(EXT_START_DATE, simpleDateFormat.format(calendar.getTime()));

			// 读取就诊情报信息
			getDataFromService();
		} catch (Exception e) {
			try {
				date = simpleDateFormat.parse(getCurrentWeekMondayDate());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, -7);
			preferenceManage.updateShared(EXT_START_DATE, simpleDateFormat.format(calendar.getTime()));

			// 读取就诊情报信息
			getDataFromService();
			e.printStackTrace();
		}
		Thread thread2 = new Thread(new Runnable() { public void run(){
            try {  
                Thread.sleep(400);  
            } catch (InterruptedException e) {  
                e.printStackTrace();  
            }  
			mHandler.sendEmptyMessageAtTime(1, 0);
		}});
		thread2.start();
	}
	
	/**
	 * 读取就诊情报信息
	 */
	public void getDataFromService() {
		
		// 当前日期
		calendar.setTime(new Date());
		// Today's label shows MM/dd and the weekday name; getWeekOfDate then moves the calendar
		// again.
		simpleDateFormat.applyPattern("MM/dd");

		lblCurrentDay.setText("今日\t" + simpleDateFormat.format(calendar.getTime()) + "\t" + getWeekOfDate(calendar.getTime()));
		
		String displayDateStart = preferenceManage.getSharedContent(EXT_START_DATE);
		// FAILED means no start date has been stored yet. The current Monday is used for this
		// request only and is not written back.
		if(displayDateStart.equals("FAILED")){
			displayDateStart = getCurrentWeekMondayDate();
		}
		
		try {
			// The end label is the start plus 6 days, so a Monday start shows Monday to Sunday. A
			// parse failure leaves both labels unchanged but still sends the request.
			simpleDateFormat.applyPattern("yyyy/MM/dd");
			Date startDay = simpleDateFormat.parse(displayDateStart);
			simpleDateFormat.applyPattern("MM/dd");
			lblStartDay.setText(simpleDateFormat.format(startDay.getTime()));
			
			calendar.setTime(startDay);
			calendar.add(Calendar.DAY_OF_MONTH, 6);
			lblEndDay.setText(simpleDateFormat.format(calendar.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}


		// 科室工作单位
		String workplaceStr = preferenceManage.getSharedContent("SHARED_PREFERENCE_WORK_PLACE");
		// 定义Json解析驱动对象
		java.lang.reflect.Type listType = new TypeToken<ArrayList<ResponseEntity>>() {}.getType();
		// The workplace list is read from preferences as JSON on every call, independently of the
		// spinner's contents.
		ArrayList<ResponseEntity> workplaces = gson.fromJson(workplaceStr, listType);

		// 停止下拉刷新动画
		if (pullToRefresh != null){
			// Both refresh animations are stopped before the request, because webServiceCallBack
			// stops only pullToRefresh.
			pullToRefresh.refreshComplete();
		}
		if (ptrRefresh != null){
			ptrRefresh.refreshComplete();
		}

		// 构造获取服务器数据对象(列表获取)
		if ((workplaces != null) && (workplaces.size() >= 1)) {
			
			// At least one workplace: show the list and header and hide the empty state.
			findViewById(R.id.ptrRefresh).setVisibility(View.GONE);
			pullToRefresh.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			
			// The request carries the start date as yyyy/MM/dd, the period 0 and the stored
			// workplace id. onActivityResult later reads preferences using this same URL as the
			// key.
			String requestUrl = HttpUrlTools.ORDER_BOOK_LIST;
			CommonAsyncTask getBookDataTask = new CommonAsyncTask(this, requestUrl, AssistBookResponseEntity.class);
			getBookDataTask.addPostData("searchBookDate", displayDateStart);
			getBookDataTask.addPostData("searchPeriod", String.valueOf(0));
			getBookDataTask.addPostData("searchOrgId", preferenceManage.getSharedContent(EXT_WORKPLACE_VALUE)); // 科室ID
			
			getBookDataTask.setIsLoadDataFromLocal(true);
			getBookDataTask.execute();
			
			
		} else {
			// No workplace: hide the list and header and show the empty layout with a prompt to
			// add a dental workplace first.
			pullToRefresh.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			findViewById(R.id.ptrRefresh).setVisibility(View.VISIBLE);
			
			TextView lblNoResultText = (TextView)findViewById(R.id.lblNoResultText);
			lblNoResultText.setText("请先添加您的牙科场所");
		}
	}

	/**
	 * 显示工作单位下拉框，并选中上次选择的工作单位。
	 */
	private void setPageValue() {
		
		// 获取工作单位信息
		ArrayList<SpinnerSourceEntity> workplaceList = WorkPlaceSpinnerBuilder.buildWorkplaceSource(this);

		// With an empty list the workplace row is hidden and data is loaded here, so the
		// no-workplace state is shown at once.
		if(workplaceList.size() < 1){
			
			findViewById(R.id.lineWorkplace).setVisibility(View.GONE);
			
			getDataFromService();
			
		}else{
			findViewById(R.id.lineWorkplace).setVisibility(View.VISIBLE);
		}
		
		ArrayAdapter<SpinnerSourceEntity> adapter = new ArrayAdapter<SpinnerSourceEntity>(this,
				R.layout.spinner_da01, workplaceList) {
			// A new row is inflated on every call, ignoring convertView. The check icon is shown
			// only on the row matching the spinner's current selection.
			public View getDropDownView(int position, View convertView, ViewGroup parent) {

				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.itemlist_core01, parent, false);

				TextView label = (TextView) view.findViewById(R.id.label);
				label.setText(workplaceList.get(position).getText());

				// 选择的图标也需要随着联动
				int itemIndex = spinner_workPlace.getSelectedItemPosition();
				if (itemIndex == position) {
					view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				}
				return view;
			}
		};

		adapter.setDropDownViewResource(R.layout.itemlist_core01);

		spinner_workPlace.setAdapter(adapter);

		// The stored id is matched against each entry's value. If it is empty or no entry matches,
		// the spinner keeps its default first position.
		String defaultSelection = preferenceManage.getSharedContent(EXT_WORKPLACE_VALUE);
		for (int i = 0; i < workplaceList.size(); i++) {
			if (defaultSelection != null && !defaultSelection.equals("")
					&& defaultSelection.equals(workplaceList.get(i).getValue())) {
				spinner_workPlace.setSelection(i, true);
				break;
			}
		}

		spinner_workPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				// The chosen id is stored before the reload, because getDataFromService reads it
				// from preferences as searchOrgId.
				SpinnerSourceEntity sourceEntity = (SpinnerSourceEntity) adapterView.getSelectedItem();
				preferenceManage.updateShared(EXT_WORKPLACE_VALUE, sourceEntity.getValue());
				replaceLoadingDialog();
				Thread thread = new Thread(new Runnable() { public void run(){
						mHandler.sendEmptyMessageAtTime(0, 0);
						
					}});
				thread.start();
				
				// 读取就诊情报信息
				getDataFromService();

				Thread thread2 = new Thread(new Runnable() { public void run(){
		            try {  
		                Thread.sleep(400);  
		            } catch (InterruptedException e) {  
		                e.printStackTrace();  
		            }  
					mHandler.sendEmptyMessageAtTime(1, 0);
				}});
				thread2.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	/***
	 * 从服务器读取到预约数据后，将数据显示在列表中。
	 */
	@Override
	public void webServiceCallBack(Object result) {

		try{
			
			// Dismisses the loading dialog as soon as any reply arrives, null included.
			mHandler.sendEmptyMessageAtTime(1, 0);
			if (pullToRefresh != null){
				pullToRefresh.refreshComplete();
			}
			if(result != null){
				
				// A reply of another type throws here; the catch below prints the error and leaves
				// the screen as it was.
				AssistBookResponseEntity entity = (AssistBookResponseEntity) result;
				
				// The date rows drive the list; the booking rows are passed alongside them to the
				// adapter.
				returnDataList = entity.getDispBookDate();
				bookDataList = entity.getData();

				// No dates from the server: show the empty layout with a prompt to add visiting
				// hours first.
				if (returnDataList.size() == 0) {

					findViewById(R.id.ptrRefresh).setVisibility(View.VISIBLE);
					
					TextView lblNoResultText = (TextView)findViewById(R.id.lblNoResultText);
					lblNoResultText.setText("请先添加您的出诊时间");
					
					pullToRefresh.setVisibility(View.GONE);
				} else {
					
					pullToRefresh.setVisibility(View.VISIBLE);
					findViewById(R.id.ptrRefresh).setVisibility(View.GONE);
					
					// 当适配卡对象为空时，说明当前页面是新开启的页面，於是将新的适配卡对象设置到列表中 否则让当前显示的页面适配卡对象重置数据列表，并刷新页面即可
					if (adapter_da01 == null) {
						adapter_da01 = new Adapter_DA01(this, returnDataList, bookDataList);
						listBookingInfo.setAdapter(adapter_da01);
					} else {
						adapter_da01.setDataSource(returnDataList, bookDataList);
						adapter_da01.notifyDataSetChanged();
					}
					if(isSelectToday){
						// A local formatter with the server's yyyy-MM-dd date form shadows the
						// shared field, so the shared pattern stays untouched. Only the first row
						// whose COLUMN1 equals today is selected.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						for(int i = 0;i < returnDataList.size();i++){
							if(returnDataList.get(i).getCOLUMN1().equals(simpleDateFormat.format(new Date()))){
								
								listBookingInfo.setSelection(i);
								break;
							}
						}
					}else{
						// With isCurrentPageSelect false, as after the refresh broadcast, the
						// current scroll position is kept.
						if(isCurrentPageSelect){
							listBookingInfo.setSelection(0);
						}
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 也对所有列表数据重新设置
		String bookDetail = preferenceManage.getSharedContent(HttpUrlTools.ORDER_BOOK_LIST);
		// Every request and result code is handled the same way. The list is refilled from the
		// copy stored in preferences under the book-list URL, unless that value is FAILED.
		if (!bookDetail.equals("FAILED")) {
			AssistBookResponseEntity bookResponse = gson.fromJson(bookDetail, AssistBookResponseEntity.class);
			adapter_da01.setDataSource(bookResponse.getDispBookDate(), bookResponse.getData());
			adapter_da01.notifyDataSetChanged();
		}
	}

	/**
	 * 点击事件响应函数：弹出日期选择对话框，初始显示今天的日期。
	 * 
	 * 选择日期后，读取该日期所在周的信息将其显示在页面上。
	 * 
	 * @param view
	 */
	public void btnShowDataPick_onClick(View view) {

		// The picker opens on today's date, with Calendar's zero-based month passed through
		// unchanged.
		Calendar mCurrentDate = Calendar.getInstance();
		int orgYear = mCurrentDate.get(Calendar.YEAR);
		int orgMonth = mCurrentDate.get(Calendar.MONTH);
		int orgDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
					    // The picker's month is zero-based, so 1 is added. Month and day are
					    // zero-padded to match yyyy/MM/dd; for example, month 0 and day 5 become
					    // /01/05.
					    final String finalDateStr = year + "/" + String.format("%02d", (month + 1))
					          + "/" + String.format("%02d", day);
					    
						try {
							simpleDateFormat.applyPattern("yyyy/MM/dd");
							Date date = simpleDateFormat.parse(finalDateStr);
							calendar.setTime(date);

							// With the Monday-first week set in onCreate, a picked Sunday goes
							// back six days to its own Monday, and a Monday stays where it is.
							calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
							preferenceManage.updateShared(EXT_START_DATE,
									simpleDateFormat.format(calendar.getTime()));

							simpleDateFormat.applyPattern("MM/dd");
							lblStartDay.setText(simpleDateFormat.format(calendar.getTime())); // 设置开始日期

							// getDataFromService, called next, rewrites both labels from the
							// stored start, with the end label showing the start plus six days.
							calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
							calendar.add(Calendar.DATE, 7);
							lblEndDay.setText(simpleDateFormat.format(calendar.getTime())); // 设置结束日期
							
							isSelectToday = false;
							getDataFromService();

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, orgYear, orgMonth, orgDay, false);
		datePickerDialog.setVibrate(false);
		// Limits the picker to the years 1970 through 2035.
		datePickerDialog.setYearRange(1970, 2035);
		datePickerDialog.setCloseOnSingleTapDay(true);
		datePickerDialog.show(getSupportFragmentManager(), "DATEPICKER_TAG");
	}

	// 根据保存的科室信息构造下拉框数据源
	private ArrayList<SpinnerSourceEntity> buildWorkplaceSpinner() {
		
		// Builds spinner entries from the stored workplace JSON, using COLUMN2 as the text and
		// COLUMN1 as the value. A null or empty string gives an empty list.
		SharedPreferenceManage manage = new SharedPreferenceManage(Activity_DA01.this);
		String workPlaces = manage.getSharedContent("SHARED_PREFERENCE_WORK_PLACE");
		ArrayList<SpinnerSourceEntity> adpterItems = new ArrayList<SpinnerSourceEntity>();
		if (workPlaces != null && !workPlaces.equals("")) {

			// 定义Json解析驱动对象
			java.lang.reflect.Type listType = new TypeToken<ArrayList<ResponseEntity>>() {}.getType();
			Gson gson = new Gson();

			// 解析JSON文件
			ArrayList<ResponseEntity> workplaceItems = gson.fromJson(workPlaces, listType);
			if (workplaceItems != null && workplaceItems.size() > 0) {
				for (int i = 0; i < workplaceItems.size(); i++) {
					// 适配卡入参数据对象化
					SpinnerSourceEntity item = new SpinnerSourceEntity();
					item.setText(workplaceItems.get(i).getCOLUMN2());
					item.setValue(workplaceItems.get(i).getCOLUMN1());
					// 加入到适配卡内
					adpterItems.add(item);
				}
			}
		}
		return adpterItems;
	}

	/**
	 * 获取本周周一的日期。
	 * 
	 * @return 本周周一的日期字符串（yyyy/MM/dd）
	 */

	private String getCurrentWeekMondayDate() {
		
		Calendar mCurrentDate = Calendar.getInstance();
		// A fresh Calendar whose week also starts on Monday, so a Sunday stays in its own week. It
		// also leaves the shared formatter on yyyy/MM/dd.
		mCurrentDate.setFirstDayOfWeek(Calendar.MONDAY);
		// Moves today back to this week's Monday, or leaves it if today is Monday. The time of day
		// is kept, but only the date is printed.
		mCurrentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		simpleDateFormat.applyPattern("yyyy/MM/dd");
		return simpleDateFormat.format(mCurrentDate.getTime());

	}
	



	/**
	 * 销毁本页面
	 */
	@Override
	protected void onDestroy() {
		
		// 退出时结束当前进程
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * 注册当前画面所用广播接收器对象
	 */
	public void registerBroadcastReceiver() {

		// 当用户重新设定了自己科室信息的时候，需要立刻模拟触发数据更新事件
		IntentFilter myIntentFilter = new IntentFilter();
		// The same receiver is registered for both actions with two filters; onReceive tells them
		// apart by action.
		myIntentFilter.addAction("com.zalvoza.doctor.ACTION_WORK_PLACE_CHANGE");
		registerReceiver(BookListPageReceiver, myIntentFilter);

		IntentFilter reFreshListReceiver = new IntentFilter("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE");
		registerReceiver(BookListPageReceiver, reFreshListReceiver);
	}

	/**
	 * 系统日期选择对话框的确定按钮点击事件
	 */
	private class OnOkClickListener implements DialogInterface.OnClickListener {

		/**
		 * The platform date picker dialog whose DatePicker values are read when OK is pressed.
		 */
		private android.app.DatePickerDialog picker = null;

		public OnOkClickListener(android.app.DatePickerDialog picker) {
			this.picker = picker;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Builds a yyyy/MM/dd string from the picker, adding 1 to its zero-based month.
			final String finalDateStr = picker.getDatePicker().getYear() + "/"
					+ String.format("%02d", (picker.getDatePicker().getMonth() + 1)) + "/"
					+ String.format("%02d", picker.getDatePicker().getDayOfMonth());

			try {
				simpleDateFormat.applyPattern("yyyy/MM/dd");
				Date date = simpleDateFormat.parse(finalDateStr);
				calendar.setTime(date);

				// Same Monday snap and reload as the date listener in btnShowDataPick_onClick.
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				preferenceManage.updateShared(EXT_START_DATE, simpleDateFormat.format(calendar.getTime()));

				simpleDateFormat.applyPattern("MM/dd");
				lblStartDay.setText(simpleDateFormat.format(calendar.getTime()));
				
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				calendar.add(Calendar.DATE, 7);
				lblEndDay.setText(simpleDateFormat.format(calendar.getTime()));
				
				isSelectToday = false;
				getDataFromService();

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
