/*
 * Runs the doctor's own tab page. It loads the doctor profile from the server, shows the
 * verification status, role, name and avatar, and sends button taps to other screens. Loads from
 * create, pull-to-refresh, return from the verification screen and some restarts all go through
 * getDataFromServer into processDatas, which sets verifyStatus and recommendName for the gated
 * button handlers to read. Avatar changes go from camera or gallery to a square crop, then to
 * imageUriTask for upload, and isChangePhoto holds off the restart refresh during that round trip.
 * The refresh receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zalvoza.com.doctor.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.Utils.Util;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.DoctorInfoResponse;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;
import com.zalvoza.com.doctor.tools.Utility;
import com.soundcloud.android.crop.Crop;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class Activity_DF01 extends TabBaseActivity implements
		WebServiceInterface {

	/**
	 * Full avatar URL, BASE_DOMAIN joined to the server path; the first avatar menu item passes it
	 * to the large-image screen.
	 */
	private String imagePath;
	private ImageView image;
	private TextView lblVerifyStatus;
	private TextView lblDoctorName;
	/**
	 * Last profile response, cast from the callback result in processDatas; null when the request
	 * failed.
	 */
	private DoctorInfoResponse returnValue;
	/**
	 * Timestamped name of the camera output file in the save path; it must keep its value until
	 * onActivityResult builds the crop source from it.
	 */
	private String fileName;
	/**
	 * Timestamped name handed to CompressPicture.getSmallBitmap; it is regenerated on every
	 * onActivityResult call, whatever the request code.
	 */
	private String tempFileName;
	/**
	 * Upload parameters: uploadType "1" goes with a cropped file, "2" goes with the default-avatar
	 * choice and no file.
	 */
	private HashMap<String, String> map;
	private PtrClassicFrameLayout pullToRefresh;
	/**
	 * Status code from COLUMN8. It stays null until a load succeeds, and while it is null the
	 * gated button handlers do nothing at all.
	 */
	private String verifyStatus;
	/**
	 * COLUMN10 of the profile, forwarded to the verification screen.
	 */
	private String recommendName;
	private TextView lblVersion;
	private ArrayList<String> filePaths;
	/**
	 * True from launching the camera or gallery until the upload task finishes; while set,
	 * onRestart skips its refresh.
	 */
	private boolean isChangePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.my,
				R.layout.activity_df01, false);

		// 根据不同界面显示过渡服务条栏
		TabHostActivity TabActivity = (TabHostActivity) getParent();
		// getParent() is cast directly, so this activity only works when hosted by
		// TabHostActivity.
		TabActivity.setBackground(TabHostPosition.myInfo);
		image = (ImageView) findViewById(R.id.mypicture);
		lblVerifyStatus = (TextView) findViewById(R.id.lblVerifyResult);
		lblDoctorName = (TextView) findViewById(R.id.lblDoctorName);
		lblVersion = (TextView) findViewById(R.id.lblVersion);
		lblVersion.setText(Util.getVersionName(this));

		// The first load shows a blocking progress dialog; pull-to-refresh loads pass false, so no
		// dialog appears.
		getDataFromServer(true);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerBroadcast();
		pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		pullToRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getDataFromServer(false);
			}
		});
	}

	/**
	 * Posts with no parameters. The callback dismisses progressDialog if it is non-null and passes
	 * the result, null or not, to processDatas, which also ends any pull-to-refresh animation.
	 */
	private void getDataFromServer(boolean showprobar) {
		if (showprobar) {
			progressDialog = Utility.loadingDialog(this);
			progressDialog.show();
		}

		BatonRestClient.post(this, HttpUrlTools.READ_INFORMATION, null,
				new TAsyncResponse<DoctorInfoResponse>() {
					@Override
					public void processData(DoctorInfoResponse result) {
						if (progressDialog != null)
							progressDialog.dismiss();
						processDatas(result);
					}
				});
	}

	private int i = 0;

	/**
	 * Takes four parameters in order: URL, parameter map, token, and file path list (null for the
	 * default avatar). doInBackground passes them unchanged to WebServiceHelper.doRequestWithFile
	 * and runs off the UI thread.
	 */
	public class imageUriTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			WebServiceHelper wsh = new WebServiceHelper();
			return wsh.doRequestWithFile(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// The helper's result is expected to be a Hashtable holding a "result" status and an
			// "arrImgs" table.
			Hashtable<String, Object> returnValues = (Hashtable<String, Object>) result;
			if (returnValues != null
					&& returnValues.get("result").equals("OK")) {
				Hashtable<String, String> picImages = (Hashtable<String, String>) (returnValues
						.get("arrImgs"));
				// Each entry maps a file name in the save path (key) to the new name (value), so
				// the local file is renamed to the name the server returned.
				Iterator<Map.Entry<String, String>> iterator = picImages
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> m = iterator.next();
					File file = new File(CompressPicture.getSavePath() + "/"
							+ m.getKey());
					File newfile = new File(CompressPicture.getSavePath() + "/"
							+ m.getValue());
					file.renameTo(newfile);
				}
			}
			// Cleared whatever the upload outcome, so later restarts refresh again.
			isChangePhoto = false;
		}
	}

	/** 退出登录清空手机中的变量 */
	public void btnLoginOut_onClick(View v) {
		// Nothing happens until the user confirms; cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.msg078))
				.setPositiveButton(getResources().getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BatonRestClient.collectAsyncHtpClient();
								// An empty alias clears this device's JPush alias, so pushes
								// addressed to this account stop arriving here.
								JPushInterface.setAlias(Activity_DF01.this,
										"", null);
								Intent intent = new Intent(Activity_DF01.this,
										Activity_DR01.class);
								// Stored preferences are deleted before the login screen starts,
								// so it opens with no saved session values.
								preferenceManage.deleteSharedPreference();
								startActivity(intent);
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_cancel),
						null).show();
	}

	/**
	 * Handles the page-refresh broadcast with a GET instead of POST and redraws the same fields as
	 * processDatas. It does not touch returnValue or the pull-to-refresh header.
	 */
	private BroadcastReceiver meSettingPageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BatonRestClient.get(Activity_DF01.this,
					HttpUrlTools.READ_INFORMATION, null,
					new TAsyncResponse<DoctorInfoResponse>() {
						@Override
						public void processData(DoctorInfoResponse result) {
							// A failed request leaves the page as it was, as in processDatas.
							if (result == null) {
								return;
							}
							ResponseEntity entity = result.getData();
							verifyStatus = entity.getCOLUMN8();
							recommendName = entity.getCOLUMN10();
							// The button is hidden first so that only statuses "1", "3", "4" and
							// "5" show it. "2", "6" and "9" leave it hidden, and any other value
							// leaves the label text unchanged.
							findViewById(R.id.btnVerifyProcess).setVisibility(
									View.GONE);
							if (verifyStatus != null) {
								if (verifyStatus.equals("1")) {
									lblVerifyStatus
											.setText(R.string.txt_verifying);
									findViewById(R.id.btnVerifyProcess)
											.setVisibility(View.VISIBLE);
									((TextView) findViewById(R.id.btnVerifyProcess))
											.setText("更改核实方式");
									lblVerifyStatus.setTextColor(getResources()
											.getColor(R.color.orange));
								} else if (verifyStatus.equals("2")
										|| verifyStatus.equals("9")
										|| verifyStatus.equals("6")) {
									lblVerifyStatus
											.setText(R.string.txt_verify_pass);
									lblVerifyStatus.setTextColor(getResources()
											.getColor(R.color.title_color));
								} else if (verifyStatus.equals("3")) {
									lblVerifyStatus
											.setText(R.string.txt_verify_failed);
									findViewById(R.id.btnVerifyProcess)
											.setVisibility(View.VISIBLE);
									((TextView) findViewById(R.id.btnVerifyProcess))
											.setText("重新核实");
									lblVerifyStatus.setTextColor(getResources()
											.getColor(R.color.red));
								} else if (verifyStatus.equals("4")) {
									lblVerifyStatus
											.setText(R.string.txt_use_personal);
									findViewById(R.id.btnVerifyProcess)
											.setVisibility(View.VISIBLE);
									((TextView) findViewById(R.id.btnVerifyProcess))
											.setText("核实资质");
									lblVerifyStatus.setTextColor(getResources()
											.getColor(R.color.orange));
								} else if (verifyStatus.equals("5")) {
									lblVerifyStatus
											.setText(R.string.txt_waitting_recommend);
									findViewById(R.id.btnVerifyProcess)
											.setVisibility(View.VISIBLE);
									((TextView) findViewById(R.id.btnVerifyProcess))
											.setText("更改核实方式");
									lblVerifyStatus.setTextColor(getResources()
											.getColor(R.color.orange));
								}
								// This stored status is what onRestart reads to decide whether to
								// refresh.
								preferenceManage.updateShared("SHARED_DOCTOR_STATUS", verifyStatus);
							}
							((TextView) findViewById(R.id.lblRole))
									.setText(entity.getCOLUMN9());
							lblDoctorName.setText(entity.getCOLUMN2());
							imagePath = HttpUrlTools.BASE_DOMAIN
									+ entity.getCOLUMN3();
							ImageLoaderHelper.displayImage(Activity_DF01.this,
									imagePath, image);
						}
					}, false);
		}
	};

	/**
	 * 获得医生信息
	 */
	public class GetMyInFormationTask extends BaseAsyncTask {

		/**
		 * Asks BaseAsyncTask to parse the reply as DoctorInfoResponse and sends the parsed result
		 * through processDatas like the other load paths.
		 */
		public GetMyInFormationTask(Context context, String Url,
				HashMap<String, String> map) {
			super(context, Url, DoctorInfoResponse.class, map);
		}

		@Override
		protected void onPostExecute(Object result) {
			processDatas(result);
		}

	}

	// 旋转本地图片
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();

		// Rotates about the origin by angle degrees; createBitmap then fits the new bounds, so 90
		// degrees on a 400x300 bitmap gives 300x400.
		matrix.postRotate(angle);

		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The input bitmap is recycled, so callers must use only the returned one.
		bitmap.recycle();
		return resizedBitmap;
	}

	public void myheadsculpture(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The click index follows this array's order; the last item (index 4) matches no branch
		// and just closes the menu.
		String[] source = { "查看我的头像", "拍照", "从相册中选择", "恢复为系统默认头像", "取消" };
		builder.setItems(source, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					/* 进大图看头像的方法 */
					Intent intent = new Intent(Activity_DF01.this,
							Activity_CORE01.class);
					intent.putExtra("IMAGEURL", imagePath);
					startActivity(intent);
				} else if (which == 1) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// The pattern runs from year down to milliseconds, so names only repeat within
					// the same millisecond.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
					fileName = sdf.format(new Date()) + ".jpg";
					// With EXTRA_OUTPUT the camera writes the full image to this file, and
					// onActivityResult reads it back by fileName rather than from the returned
					// intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(CompressPicture.getSavePath(),
									fileName)));
					startActivityForResult(intent, 20001);
					// Set so that onRestart, which runs on return from the camera, does not start
					// a profile reload during the photo flow.
					isChangePhoto = true;
				} else if (which == 2) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 10001);
					isChangePhoto = true;
				} else if (which == 3) {
					// Shows the default drawable at once, then uploads uploadType "2" with a null
					// file list; the rename step still runs on the reply.
					imageUriTask task = new imageUriTask();
					image.setImageResource(R.drawable.doctordefault);
					map = new HashMap<String, String>();
					map.put("uploadType", "2");
					task.execute(HttpUrlTools.UPLOAD_HEADPIC, map,
							getTokenId(), null);
					onResume();
				}
			}
		});
		builder.show();
	}

	/**
	 * 实名制 跳转
	 * @param view
     */
	public void btnRecognition_onClick(View view) {
		// Only status "2" opens the next screen; any other non-null status, including "6" and "9"
		// that are shown as passed, gets the msg123 toast.
		if(verifyStatus != null){
			if(!verifyStatus.equals("2")) {
				Utility.customerToast(R.string.msg123);
			} else {
				startActivity(new Intent(this,Activity_DF13.class));
			}
		}
	}

	/**
	 * 推荐好友跳转
	 * @param view
     */
	public void btnRecommend_onClick(View view) {
		if(verifyStatus != null){
			if(verifyStatus.equals("2")) {
				Intent goto140101Intent = new Intent(this, Activity_DF26.class);
				// Request code 60000 is handled in onActivityResult, which reloads the profile
				// when the result is RESULT_OK.
				startActivityForResult(goto140101Intent, 60000);
			}else {
				Utility.customerToast(R.string.msg123);
			}
		}
	}
	
	/**
	 * 实名认证跳转
	 * @param view
	 */
	public void btnVerifyBar_onClick(View view){
		if(verifyStatus != null){
			// The same four statuses that show the verification button lead here; any other status
			// does nothing.
			if(verifyStatus.equals("1")||verifyStatus.equals("3")||verifyStatus.equals("4")||verifyStatus.equals("5")){
				Intent gotoTakePhotoIntent = new Intent(this, Activity_DR11.class);
				gotoTakePhotoIntent.putExtra("TRANSFER_RECOMMEND_NAME", recommendName);
				gotoTakePhotoIntent.putExtra("PAGE_SOURCE", PageIds.PM2V);
				startActivityForResult(gotoTakePhotoIntent, 60000);
			}
		}
	}
	
	/**
	 * 我的信息
	 * @param View
	 */
	public void btnGoToMyInfoDetail_onClick (View View){
		Intent intent = new Intent(this,Activity_DF02.class);
		startActivity(intent);
	}
	
	
	/**
	 * 病人黑名单跳转
	 * @param view
	 */
	public void btnPatientBlackList_onClick(View view){
		Intent goToBlackListIntent = new Intent(this, Activity_DD05.class);
		startActivity(goToBlackListIntent);
	}
	/**
	 * 公告栏跳转
	 * 
	 * @param view
	 */
	public void btnGoToNotice_onClick(View view) {
		Intent goToNoticeIntent = new Intent(this, Activity_DF06.class);
		startActivity(goToNoticeIntent);
	}
	/**
	 * 我的名片跳转
	 * 
	 * @param view
	 */
	public void btnGoToMyCard_onClick(View view) {
		Intent goToNoticeIntent = new Intent(this, Activity_DF12.class);
		startActivity(goToNoticeIntent);
	}
	
	/**
	 * 我的二维码跳转
	 * @param view
	 */
	public void btnGoToMyQrCode_onClick(View view){
		if(verifyStatus != null) {
			if(!verifyStatus.equals("2")) {
				Utility.customerToast(R.string.msg123);
			}else {
				Intent goToBlackListIntent = new Intent(this, Activity_DF18.class);
				startActivity(goToBlackListIntent);
			}
		}
	}
	
	/**
	 * 我的发布
	 * @param view
	 */
	public void btnGoToMyPublish_onClick(View view){
		Intent goToMyPublishIntent = new Intent(this, Activity_DF15.class);
		startActivity(goToMyPublishIntent);
	}

	/*
	 * 裁剪的结果也在 onActivityResult() 中通过 Crop.REQUEST_CROP 判定。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// tempFileName is rebuilt here for every result, so only the crop branch below uses the
		// value made in this call.
		super.onActivityResult(requestCode, resultCode, data);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
		tempFileName = sdf.format(new Date()) + ".jpg";
		if (20001 == requestCode && resultCode == RESULT_OK) {
			// 拍照后的图片裁剪
			filePaths = new ArrayList<String>();

			// Rebuilt from fileName, so it points at the file the camera was told to write.
			Uri source = Uri.fromFile(new File(CompressPicture.getSavePath()
					+ "/" + fileName));
			// Every crop writes to one fixed cache file that is overwritten each time; the
			// crop-result branch rebuilds the same Uri to find it.
			Uri destination = Uri.fromFile(new File(getCacheDir(), "tempcor.jpg"));
			Crop.of(source, destination).asSquare().start(this);
			// 裁剪后的图片回调在下面的Crop.REQUEST_CROP
		} else if (10001 == requestCode && resultCode == RESULT_OK) {
			// 相册中图片裁剪
			Uri selectedImage = data.getData();
			// The file path comes from the DATA column of the first row the picked Uri returns. A
			// provider that gives no path is read through the picked Uri itself.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Selects just the DATA column of the picked item.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			Uri source = picturePath != null ? Uri.fromFile(new File(picturePath)) : selectedImage;
			Uri destination = Uri.fromFile(new File(getCacheDir(), "tempcor.jpg"));
			Crop.of(source, destination).asSquare().start(this);
		} else if (requestCode == 60000) {// 实名认证界面返回
			if (resultCode == RESULT_OK) {
				getDataFromServer(false);
			}
		} else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
			// 能够进入到这个回调则证明裁剪已经完成了，根据在调用裁剪时传入的输出地址获得输出的Uri，后再获得其中的文件路径获取图片压缩
			Uri destination = Uri.fromFile(new File(getCacheDir(), "tempcor.jpg"));
			map = new HashMap<String, String>();
			map.put("uploadType", "1");
			ArrayList<String> filePaths = new ArrayList<String>();
			String filePath = destination.getPath();
			// The file uploaded is the cache crop file itself.
			filePaths.add(filePath);
			CompressPicture.getSmallBitmap(filePath, "/" + tempFileName);
			// The preview updates from the crop at once, before the upload finishes.
			image.setImageBitmap(BitmapFactory.decodeFile(filePath));
			imageUriTask task = new imageUriTask();// 用异步方法改名字
			task.execute(HttpUrlTools.UPLOAD_HEADPIC, map, getTokenId(),
					filePaths);
		}
	}

	/**
	 * 获取服务器返回的数据
	 * 
	 * @param result
	 *            服务器返回的数据
	 */
	private void processDatas(Object result) {
		// The refresh animation is ended before the null check, so a failed pull still stops
		// spinning.
		if (pullToRefresh != null) {
			pullToRefresh.refreshComplete();
		}
		returnValue = (DoctorInfoResponse) result;
		if (returnValue != null) {
			ResponseEntity entity = returnValue.getData();
			verifyStatus = entity.getCOLUMN8();
			recommendName = entity.getCOLUMN10();
			findViewById(R.id.btnVerifyProcess).setVisibility(View.GONE);
			// Same status-to-label mapping as the broadcast receiver; a change to one should be
			// made in both.
			if (verifyStatus != null) {
				if (verifyStatus.equals("1")) {
					lblVerifyStatus.setText(R.string.txt_verifying);
					findViewById(R.id.btnVerifyProcess).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.btnVerifyProcess))
							.setText("更改核实方式");
					lblVerifyStatus.setTextColor(getResources().getColor(
							R.color.orange));
				} else if (verifyStatus.equals("2")
						|| verifyStatus.equals("9")
						|| verifyStatus.equals("6")) {
					lblVerifyStatus.setText(R.string.txt_verify_pass);
					lblVerifyStatus.setTextColor(getResources().getColor(
							R.color.title_color));
				} else if (verifyStatus.equals("3")) {
					lblVerifyStatus.setText(R.string.txt_verify_failed);
					findViewById(R.id.btnVerifyProcess).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.btnVerifyProcess))
							.setText("重新核实");
					lblVerifyStatus.setTextColor(getResources().getColor(
							R.color.red));
				} else if (verifyStatus.equals("4")) {
					lblVerifyStatus.setText(R.string.txt_use_personal);
					findViewById(R.id.btnVerifyProcess).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.btnVerifyProcess))
							.setText("核实资质");
					lblVerifyStatus.setTextColor(getResources().getColor(
							R.color.orange));
				} else if (verifyStatus.equals("5")) {
					lblVerifyStatus.setText(R.string.txt_waitting_recommend);
					findViewById(R.id.btnVerifyProcess).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.btnVerifyProcess))
							.setText("更改核实方式");
					lblVerifyStatus.setTextColor(getResources().getColor(
							R.color.orange));
				}
				preferenceManage.updateShared("SHARED_DOCTOR_STATUS",
						verifyStatus);
			}
			((TextView) findViewById(R.id.lblRole)).setText(returnValue
					.getData().getCOLUMN9());
			lblDoctorName.setText(returnValue.getData().getCOLUMN2());
			// The server returns a path that is joined onto BASE_DOMAIN to make the full URL.
			imagePath = HttpUrlTools.BASE_DOMAIN
					+ returnValue.getData().getCOLUMN3();
			ImageLoaderHelper.displayImage(this, imagePath, image);
		}
	}

	/**
	 * Results delivered through WebServiceInterface get the same rendering as the other load
	 * paths.
	 */
	@Override
	public void webServiceCallBack(Object result) {
		processDatas(result);
	}

	public void btnEarnResultBar_onClick(View v) {
		Intent gotoEarnIntent = new Intent(this, Activity_DF04.class);
		startActivity(gotoEarnIntent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on restart only outside the photo flow and only while the stored status is not
		// "2".
		if(!isChangePhoto && !new SharedPreferenceManage(Activity_DF01.this)
				.getSharedContent("SHARED_DOCTOR_STATUS")
				.equals("2"))
			getDataFromServer(false);
	}

	public void btnInsideMessage_onClick(View v) {
		Intent gotoMyServiceIntent = new Intent(this, Activity_DF05.class);
		startActivity(gotoMyServiceIntent);
	}
	
	public void btnCheckVersion_onClick(View view){
		// Sends the check-version action as a broadcast with the progress flag off; this activity
		// registers no receiver for it.
		Intent checkVersionIntent = new Intent("com.zalvoza.doctor.ACTION_CHECK_APP_VERSION");
		checkVersionIntent.putExtra("TRANSFER_IS_SHOW_PROGRESS_BAR", false);
		this.sendBroadcast(checkVersionIntent);
	}

	public void btnMyServiceBar_onClick(View v) {
		Intent gotoMyServiceIntent = new Intent(this, Activity_DF03.class);
		startActivity(gotoMyServiceIntent);
	}

	/**
	 * Clears only the SHARED_BOOKING_SEARCH_SETTING preferences before opening the login screen;
	 * unlike btnLoginOut_onClick it asks for no confirmation and leaves the push alias and other
	 * stored values as they are.
	 */
	public void LogOut(View v) {
		SharedPreferences shared = getSharedPreferences(
				"SHARED_BOOKING_SEARCH_SETTING", MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.clear();
		editor.commit();
		Intent intent = new Intent(this, Activity_DR01.class);
		startActivity(intent);
	}

	public void btn_contact_service(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] source = { "拨打客服电话:010-55550100", "取消" };
		builder.setItems(source, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-55550100"));
					startActivity(intent);
				}
			}
		}).show();
	}

	/**
	 * Listens only for the page-refresh action handled by meSettingPageReceiver.
	 */
	private void registerBroadcast() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.zalvoza.doctor.ACTION_MESETTING_PAGE_REFRESH");
		this.registerReceiver(meSettingPageReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy to match the registration made in onCreate.
		unregisterReceiver(meSettingPageReceiver);
		super.onDestroy();
	}
}
