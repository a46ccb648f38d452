/*
 * Shows the doctor's profile and uploads a new head picture. Each onResume fetches the profile
 * with GetMyInFormationTask. Its onPostExecute fills the text views, keeps the response in
 * returnValue and saves a status value in shared preferences. The click handlers open the editing
 * screens, and the three that open Activity_DF08 do nothing until a profile has arrived. A camera
 * or album result is compressed into a timestamped jpg under CompressPicture's save path and sent
 * with imageUriTask, which renames local files after the server answers.
 */
package com.zalvoza.com.doctor.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.models.DoctorInfoResponse;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class Activity_DF02 extends BaseActivity {

	private TextView mySize;
	private TextView WorktimeContent;
	private TextView position;
	private TextView speciality;
	private TextView present;
	private TextView lblProfessional;

	/**
	 * Last profile response. It is null until a fetch returns data, and is set back to null when a
	 * later fetch returns nothing, which turns the three DF08 handlers off again.
	 */
	private DoctorInfoResponse returnValue;

	/**
	 * Only records that the first resume has happened; it does not change which request onResume
	 * sends.
	 */
	private int resumeCount = 0;

	// 上传头像时提交的参数
	private HashMap<String, String> map;

	// 本地图片文件名
	private String fileName;

	/**
	 * Paths of the compressed images to upload, rebuilt as a one-element list for each picture
	 * result.
	 */
	private ArrayList<String> filePaths;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_self_info, R.layout.activity_df02, true);

		mySize = (TextView) findViewById(R.id.mySize);
		WorktimeContent = (TextView) findViewById(R.id.WorktimeContent);
		position = (TextView) findViewById(R.id.position);
		speciality = (TextView) findViewById(R.id.speciality);
		present = (TextView) findViewById(R.id.present);
		lblProfessional = (TextView) findViewById(R.id.lblProfessional);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera result. The source image is the file named by the fileName field. A cancelled
		// capture is ignored.
		if (20001 == requestCode) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// A fresh list for each result, so a path from an earlier upload is not sent again.
			filePaths = new ArrayList<String>();
			// 照相
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
			// The pattern gives year through second, then milliseconds left unpadded by the single
			// S, so names can differ in length.
			String fileNames = sdf.format(new Date()) + ".jpg";
			// The source path is the save path plus fileName, so fileName must already name the
			// captured file in that directory; the reduced copy gets the new timestamped name.
			CompressPicture.getSmallBitmap(CompressPicture.getSavePath() + "/" + fileName, "/" + fileNames);
			filePaths.add(CompressPicture.getSavePath() + "/" + fileNames);
			/* 清掉SDCard相机文件 */

			File file = new File(CompressPicture.getSavePath() + "/" + fileName);
			// The full-size capture is removed after compression, and only the timestamped copy is
			// listed in filePaths.
			if (file.exists()) {
				file.delete();
			}

			imageUriTask imageTask = new imageUriTask();

			// 需要提交头像，该对象就是上传头像的对象
			map = new HashMap<String, String>();
			map.put("uploadType", "1");
			// The arguments are positional (URL, form fields, token, then file list), because
			// doInBackground passes the whole array to doRequestWithFile.
			imageTask.execute(HttpUrlTools.UPLOAD_HEADPIC, map, getTokenId(), filePaths);

		} // 相册
		else if (10001 == requestCode) {
			// A cancelled pick is ignored, as for the camera.
			if (resultCode == RESULT_OK) {
				// 被选中要使用的相册地址
				Uri selectedImage = data.getData();
				// 获取存储到数据库中的地址信息
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// Turns the picked Uri into a file path through the MediaStore DATA column; the
				// finally block closes the cursor even if reading it throws.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();
					// 通过列索引取得图片路径
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
				// Stored in the field without an extension, and .jpg is appended when the
				// compressed copy is named.
				fileName = sdf.format(new Date());

				// 1获取头像
				filePaths = new ArrayList<String>();

				CompressPicture.getSmallBitmap(picturePath, "/" + fileName + ".jpg");
				filePaths.add(CompressPicture.getSavePath() + "/" + fileName + ".jpg");

				imageUriTask imageTask = new imageUriTask();

				// 需要提交头像，该对象就是上传头像的对象
				map = new HashMap<String, String>();
				map.put("uploadType", "1");
				imageTask.execute(HttpUrlTools.UPLOAD_HEADPIC, map, getTokenId(), filePaths);
			}
		}

	}

	public void OccupationPlace(View v) {
		Intent intent = new Intent(Activity_DF02.this, Activity_DF07.class);
		startActivity(intent);

	}

	public void myWorktime(View v) {
		Intent intent = new Intent(Activity_DF02.this, Activity_DF1300.class);
		startActivity(intent);
	}

	public void btnMyProfessional_onClick(View v) {
		Intent intent = new Intent(Activity_DF02.this, Activity_DR10.class);

		intent.putExtra("PAGE_SOURCE", PageIds.PPOV);
		startActivity(intent);
	}

	/**
	 * Does nothing until a profile is loaded. The three DF08 handlers send the same three columns
	 * and differ only in PAGE_TARGET.
	 */
	public void myTitles(View v) {
		if (this.returnValue != null) {
			Intent intent = new Intent(Activity_DF02.this, Activity_DF08.class);
			intent.putExtra("PAGE_TARGET", "TITLE");
			intent.putExtra("TITLECONTENT", this.returnValue.getData().getCOLUMN4());
			intent.putExtra("SPECIALCONTENT", this.returnValue.getData().getCOLUMN5());
			intent.putExtra("INTRODUCECONTENT", this.returnValue.getData().getCOLUMN6());
			startActivity(intent);
		}

	}

	public void btnSpeciality_onClick(View v) {

		if (this.returnValue != null) {
			Intent intent = new Intent(Activity_DF02.this, Activity_DF08.class);
			intent.putExtra("PAGE_TARGET", "EXPERT");
			intent.putExtra("TITLECONTENT", this.returnValue.getData().getCOLUMN4());
			intent.putExtra("SPECIALCONTENT", this.returnValue.getData().getCOLUMN5());
			intent.putExtra("INTRODUCECONTENT", this.returnValue.getData().getCOLUMN6());
			startActivity(intent);
		}

	}

	public void myIntroduction(View v) {
		if (this.returnValue != null) {
			Intent intent = new Intent(Activity_DF02.this, Activity_DF08.class);
			intent.putExtra("PAGE_TARGET", "INTRO");
			intent.putExtra("TITLECONTENT", this.returnValue.getData().getCOLUMN4());
			intent.putExtra("SPECIALCONTENT", this.returnValue.getData().getCOLUMN5());
			intent.putExtra("INTRODUCECONTENT", this.returnValue.getData().getCOLUMN6());
			startActivity(intent);
		}
	}

	public void MyChangePassword(View v) {
		Intent intent = new Intent(Activity_DF02.this, Activity_DF09.class);
		startActivity(intent);
	}

	/**
	 * Runs the upload off the main thread and, when the reply's result is OK, renames the local
	 * copies.
	 */
	public class imageUriTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... args) {
			WebServiceHelper wsh = new WebServiceHelper();
			return wsh.doRequestWithFile(args);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// This local returnValue shadows the activity's profile field, which the upload never
			// changes.
			Hashtable<String, Object> returnValue = (Hashtable<String, Object>) result;
			if (returnValue != null && returnValue.get("result").equals("OK")) {

				Hashtable<String, String> picImages = (Hashtable<String, String>) returnValue.get("arrImgs");

				// 重命名文件
				Iterator iter = picImages.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					File file = new File(CompressPicture.getSavePath() + "/" + (String) entry.getKey());
					File newFile = new File(CompressPicture.getSavePath() + "/" + (String) entry.getValue());
					file.renameTo(newFile);

				}

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both branches request the profile, so it reloads on every return to this screen and
		// shows edits made in the screens opened from here.
		if (resumeCount == 0) {
			resumeCount++;
			// Get Data from remote.
			new GetMyInFormationTask(Activity_DF02.this, HttpUrlTools.READ_INFORMATION, null).execute();
		} else {
			new GetMyInFormationTask(Activity_DF02.this, HttpUrlTools.READ_INFORMATION, null).execute();
		}
	}

	public class GetMyInFormationTask extends BaseAsyncTask {

		public GetMyInFormationTask(Context context, String Url, HashMap<String, String> postData) {
			super(context, Url, DoctorInfoResponse.class, postData);
		}

		@Override
		protected void onPostExecute(Object o) {

			// Assigned before the null check, so a fetch that returns nothing also clears the
			// stored profile.
			returnValue = (DoctorInfoResponse) o;
			if (returnValue == null) {
				// mySize and lblProfessional keep their previous text in this case.
				WorktimeContent.setText("");
				position.setText("");
				speciality.setText("");
				present.setText("");

			} else {

				// An exception stops the assignments after it, including the preference write, and
				// is dropped.
				try {
					position.setText(returnValue.getData().getCOLUMN4());
					speciality.setText(returnValue.getData().getCOLUMN5());
					present.setText(returnValue.getData().getCOLUMN6());
					mySize.setText(returnValue.getOrgCnt());
					WorktimeContent.setText(returnValue.getData().getCOLUMN7());

					lblProfessional.setText(returnValue.getSpecialLabel());
					SharedPreferenceManage manage = new SharedPreferenceManage(Activity_DF02.this);
					// COLUMN8 is written under SHARED_DOCTOR_STATUS each time the profile loads.
					manage.updateShared("SHARED_DOCTOR_STATUS", returnValue.getData().getCOLUMN8());

				} catch (Exception ex) {

				}
			}

		}
	}
}
