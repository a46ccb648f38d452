/*
 * Provides the same screen setup as BaseActivity, but on the support-library FragmentActivity, so
 * screens that host fragments get identical behaviour. Subclasses implement the abstract onCreate
 * and call an onCreate overload, which sets the layout and title, can hide the back button, resets
 * progressDialog, registers a Handler and this Activity with StaticHandler, creates
 * preferenceManage and reads referPage from PAGE_SOURCE. gotoNextPage passes referPage on to the
 * next screen. fakeProgressBar drives the loading dialog through mHandler, and the remaining
 * helpers handle back navigation, leave confirmation, empty-field checks and token lookup.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.ProgressBarHandler;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.tools.StaticHandler;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;

public abstract class FragmentBaseActivity extends FragmentActivity {

	public static Class[] myClass;
	public static int flag;
	/**
	 * Loading dialog shared with subclasses; it is null after any onCreate overload until
	 * fakeProgressBar or a subclass assigns it.
	 */
	protected Dialog progressDialog;

	// 页面来源
	protected PageIds referPage;
	protected SharedPreferenceManage preferenceManage;
	protected Gson gson = new Gson();

	private TextView lblTitle;

	/**
	 * Created in the constructor and bound to this Activity before onCreate runs.
	 */
	protected ProgressBarHandler pHandler;

	public FragmentBaseActivity() {
		super();
		pHandler = new ProgressBarHandler(FragmentBaseActivity.this);
	}

	/**
	 * 画面跳转 (跳转到下一画面时 画面来源信息会自动传递)
	 */
	protected void gotoNextPage(Intent intent, int requestCode) {
		// A null referPage adds no extra, so the next screen also reads a null source page.
		if (referPage != null) {
			intent.putExtra("PAGE_SOURCE", referPage);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Handles what 0 by showing and what 1 by dismissing progressDialog, and ignores both while
	 * the dialog is null.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				if (msg.what == 0) {
					progressDialog.show();
				} else if (msg.what == 1) {
					progressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Creates a loading dialog, then posts a show message from one thread and a dismiss message
	 * from another thread after a 400 ms sleep, so the dialog is visible for about that long.
	 */
	protected void fakeProgressBar() {
		progressDialog = Utility.loadingDialog(FragmentBaseActivity.this);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		Thread progressBarStartThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A time of 0 lies in the past, so the message is delivered as soon as the main
				// loop is free.
				mHandler.sendEmptyMessageAtTime(0, 0);
			}
		});
		progressBarStartThread.start();

		Thread progressBarStopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageAtTime(1, 0);
			}
		});
		progressBarStopThread.start();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Subclasses must implement this and call an overload below, because only the overloads call
	 * FragmentActivity.onCreate; without that call Android throws SuperNotCalledException.
	 */
	@Override
	protected abstract void onCreate(Bundle savedInstanceState);

	/**
	 * No layout is set here, so the title is applied only if lblTitleBar is already on screen.
	 */
	protected void onCreate(Bundle savedInstanceState, int titleResourceId) {
		super.onCreate(savedInstanceState);

		lblTitle = (TextView) findViewById(R.id.lblTitleBar);
		if (lblTitle != null) {
			lblTitle.setText(this.getString(titleResourceId));
		}

		progressDialog = null;
		// 初始化全局的handle 和 全局 Activity
		StaticHandler.setHandler(new Handler());
		StaticHandler.setContext(this);

		preferenceManage = new SharedPreferenceManage(this);

		// 获取页面来源
		referPage = (PageIds) getIntent().getSerializableExtra(
				"PAGE_SOURCE");
	}

	protected void onCreate(Bundle savedInstanceState, int titleResourceId,
			Boolean isShowBackButton) {
		super.onCreate(savedInstanceState);

		lblTitle = (TextView) findViewById(R.id.lblTitleBar);
		if (lblTitle != null) {
			lblTitle.setText(this.getString(titleResourceId));
		}

		// When hiding the back button, the layout must contain imageBtnGoBack, because
		// findViewById returns null otherwise.
		if (!isShowBackButton) {
			View ImgView = findViewById(R.id.imageBtnGoBack);
			ImgView.setVisibility(View.GONE);
		}
	
		progressDialog = null;
		// 初始化全局的handle 和 全局 Activity
		StaticHandler.setHandler(new Handler());
		StaticHandler.setContext(this);
		
		preferenceManage = new SharedPreferenceManage(this);

		// 获取页面来源
		referPage = (PageIds) getIntent().getSerializableExtra("PAGE_SOURCE");
	}

	protected void onCreate(Bundle savedInstanceState,	int titleResourceId, int layoutId, Boolean isShowBackButton) {
		super.onCreate(savedInstanceState);
		
		setContentView(layoutId);
		
		lblTitle = (TextView) findViewById(R.id.lblTitleBar);
		// A zero titleResourceId leaves the layout's own title text in place.
		if (lblTitle != null && titleResourceId != 0) {
			lblTitle.setText(this.getString(titleResourceId));
		}

		if (!isShowBackButton) {
			View ImgView = findViewById(R.id.imageBtnGoBack);
			ImgView.setVisibility(View.GONE);
		}

		progressDialog = null;
		// 初始化全局的handle 和 全局 Activity
		StaticHandler.setHandler(new Handler());
		// Each newly created screen replaces the Activity and Handler held in StaticHandler.
		StaticHandler.setContext(this);

		preferenceManage = new SharedPreferenceManage(this);

		// 获取页面来源
		referPage = (PageIds) getIntent().getSerializableExtra("PAGE_SOURCE");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	protected void onCreate(Bundle savedInstanceState, String titleText, int layoutId , Boolean isShowBackButton) {
		super.onCreate(savedInstanceState);

		setContentView(layoutId);

		lblTitle = (TextView) findViewById(R.id.lblTitleBar);
		// With literal title text, lblTitleBar must exist in the layout, because setText is called
		// on it directly.
		lblTitle.setText(titleText);
		
		if (!isShowBackButton) {
			View ImgView = findViewById(R.id.imageBtnGoBack);
			ImgView.setVisibility(View.GONE);
		}

		progressDialog = null;
		// 初始化全局的handle 和 全局 Activity
		StaticHandler.setHandler(new Handler());
		StaticHandler.setContext(this);

		preferenceManage = new SharedPreferenceManage(this);

		// 获取页面来源
		referPage = (PageIds) getIntent().getSerializableExtra("PAGE_SOURCE");
	}

	/**
	 * 返回按钮 按下事件
	 */
	public void pageBack_onClick(View view) {
		// Returns RESULT_CANCELED to a caller that started this screen for a result.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 画面前一个的返回控制对话框
	 */
	protected void returnAlertDialog() {
		// Only confirm finishes the screen with RESULT_CANCELED; cancel has no listener and just
		// closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage(this.getString(R.string.msg013))
				.setPositiveButton(
						this.getResources().getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(RESULT_CANCELED);
								finish();
							}
						})

				.setNegativeButton(
						this.getResources().getString(R.string.btn_cancel), null)
				.show();
	}
	
	/**
	 * 控件不为空检查
	 * 
	 * @param txtField 检查项目
	 * @param MessageId 提示消息ID
	 */
	protected boolean pageCheck(TextView txtField, int MessageId) {  
		boolean flag = true;      
		// Trimmed text means "   " counts as empty: the toast for MessageId is shown and false is
		// returned.
		String content = txtField.getText().toString().trim();  
		if(content.equals("")){         
			Utility.customerToast(MessageId);
			flag = false;      
		}      
		return flag;   
	}
	
	public String getTokenId()
	{
	    // Valid only after an onCreate overload has created preferenceManage.
	    return preferenceManage.getTokenId();
	} 
	
}
