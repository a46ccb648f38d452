/*
 * Shows one patient's consultation message thread and lets the doctor reply by text, by a voice
 * clip recorded while holding a button, or by a photo taken with the camera or picked from the
 * gallery. Every reply is posted to the same add-reply endpoint with the patient code from the
 * launching intent and a messageType code. Replies then reload the thread through
 * getDataFromServer, whose result reaches processData, which rebuilds the list and scrolls to its
 * end. While recording, a background timer thread advances recodeTime and posts display updates to
 * a main-thread Handler. The fields map, filePaths, audioFile and fileName carry data from a user
 * action to the task or result callback that sends it.
 */
package com.zalvoza.com.doctor.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_DE02;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.EditTools;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.MyRecorder;
import com.zalvoza.com.doctor.tools.RecordManager;
import com.zalvoza.com.doctor.tools.Utility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class Activity_DE02 extends BaseActivity implements WebServiceInterface {
	private Adapter_DE02 adapter;
	private ListView listview;
	private ArrayList<ResponseEntity> returnList;
	private EditText Replyframe;
	private ImageView butPicture;
	private Intent intent;
	private String audioFile;
	private TextView Time;
	private String fileName;
	private TextView Patientname;
	private Button btnSendText;
	private TextView Presstalk;
	private TextView dialog_tv;
	private ImageView imageSpeechsound;
	private AlertDialog alertDialog;
	// The timer loop applies a limit only when this is non-zero, so at 0 recording length is
	// unbounded and message 16 is never sent.
	private static int MAX_TIME = 0;
	private Dialog dialogs;
	ImageButton imageVoice;
	private WebServiceHelper wsh;
	private String AmrName;
	private MyRecorder recorder;
	RecordManager recorders;
	// Recording states stored in RECODE_STATE; the touch handler on the UI thread writes it and
	// the timer thread reads it, hence volatile.
	private static int RECORD_NO = 0;
	private static int RECORD_ING = 1;
	private static int RECODE_ED = 2;

	private static volatile int RECODE_STATE = 0;

	// Elapsed recording seconds, written only by the timer thread; reads cast it to int, which
	// truncates, e.g. 3.8 becomes voiceTime "3".
	private static volatile float recodeTime = 0.0f;
	// The running timer loop compares itself to this field, so starting a newer thread makes an
	// older loop exit at its next check.
	private volatile Thread timeThread;
	private int i = 1;
	// 1 means keyboard input is shown, 2 means the press-to-talk control is shown.
	private int inputMode = 1;
	private  ArrayList<String> filePaths;
	private HashMap<String,String> map;
	// Set in onCreate when the referring page is PV2C.
	private Boolean isFromVisitPage = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The patient name is appended in parentheses; a missing extra concatenates as "null".
		String title = getString(R.string.title_message)+"("+getIntent().getStringExtra("PATIENT_NAME")+")";
		super.onCreate(savedInstanceState, title, R.layout.activity_de02,true);
		if(referPage == PageIds.PV2C){
			this.isFromVisitPage = true;
		}
		EditTools.getInstance().addActivity(this);
		intent = getIntent();
		Replyframe = (EditText) findViewById(R.id.et_sendmessage);
		btnSendText = (Button) findViewById(R.id.btn_send);
		listview = (ListView) findViewById(R.id.consult_listview);
		Presstalk = (TextView) findViewById(R.id.Presstalk);
		butPicture= (ImageView) findViewById(R.id.btn_picture);
		imageSpeechsound= (ImageView) findViewById(R.id.Speech_sound);
		Time = (TextView) findViewById(R.id.time);
		// Hidden until the text watcher sees typed text.
		btnSendText.setVisibility(View.GONE);
		Replyframe.addTextChangedListener(textwatcher);
		imageSpeechsound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// inputMode alternates between 1 (keyboard mode, switch to voice) and 2 (voice mode,
				// switch back). A new touch listener replaces the old one each time voice mode is
				// entered.
				if(inputMode==1){
					inputMode++;
					imageSpeechsound.setImageResource(R.drawable.icon_keyboard);
					Presstalk.setVisibility(View.VISIBLE);
					butPicture.setVisibility(View.VISIBLE);
					Replyframe.setVisibility(View.GONE);
					btnSendText.setVisibility(View.GONE);
					Presstalk.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									// The press position is kept so that the release can measure
									// how far the finger moved vertically.
									originalY = (int) event.getY();
									showVoiceDialog();
									// The timestamp becomes the recording's base name; the upload
									// path below is rebuilt from the same AmrName with ".amr".
									SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
									AmrName = sdf.format(new Date());
									imageVoice = (ImageButton) dialogs.findViewById(R.id.talk_log);
									recorders = new RecordManager(AmrName, imageVoice);
									recorders.startRecord();
									// Must be set before myThread, or the timer loop's condition
									// fails at once and no time is counted.
									RECODE_STATE = RECORD_ING;
									Time.setVisibility(View.VISIBLE);
									myThread();
									break;
								case MotionEvent.ACTION_UP:
									recorders.stopRecord();
									Presstalk.setText("按住 说话");

									// Leaving the recording state ends the timer loop at its next
									// check.
									RECODE_STATE = RECORD_NO;

									dialogs.dismiss();
									int ys = 0;
									// ys is release y minus press y; a value of -100 or more
									// uploads, while dragging up further (press 500, release 380
									// gives -120) skips the upload.
									ys = (int) event.getY()-originalY;
									if (ys >= -100) {
										final String fullFilePath = CompressPicture.getSavePath() + "/" + AmrName + ".amr";
										audioFile = fullFilePath;
										filePaths = new ArrayList<String>();
										filePaths.add(fullFilePath);
										map = new HashMap<String, String>();
										map.put("patientCd", intent.getStringExtra("PATIENT_CODE"));
										map.put("messageType", "3");//1：文本,2:图片,3：音频
										map.put("message","");
										map.put("voiceTime",""+(int) recodeTime);
										imageUriTask imageTask = new imageUriTask();
										// Parameters are URL, form map, token and file list;
										// imageUriTask hands the whole array to doRequestWithFile.
										imageTask.execute(HttpUrlTools.CONSULT_ADD_REPLY,map,getTokenId(),filePaths);
									}
									break;
							}
							return false;
						}
					});
				}else {
					inputMode--;
					imageSpeechsound.setImageResource(R.drawable.icon_audio);
					Presstalk.setVisibility(View.GONE);
					Replyframe.setVisibility(View.VISIBLE);
					butPicture.setVisibility(View.VISIBLE);
					btnSendText.setVisibility(View.GONE);
				}
			}
		});
		butPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DE02.this);
				final String[] source={"拍照","从相册中选择","取消"};
				builder.setItems(source, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the camera and item 1 the gallery; item 2 has no branch, so
						// choosing it just closes the dialog.
						if (which == 0) {
							Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
							// Kept in a field because onActivityResult for request 20001 rebuilds
							// the photo's path from fileName.
							fileName  = sdf.format(new Date())+".jpg";
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(CompressPicture.getSavePath(), fileName)));
							startActivityForResult(intent, 20001);
						}
						else if(which == 1){
							Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent,10000);
						}
					}});
				builder.show();
			}
		});
		btnSendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace alone counts as empty and only shows a toast.
				String content = Replyframe.getText().toString().trim();
				if (content.length() > 0) {
					// Clearing the box also fires the text watcher, which swaps the send button
					// back to the picture button.
					Replyframe.setText("");
					map = new HashMap<String, String>();
					map.put("patientCd", intent.getStringExtra("PATIENT_CODE"));
					map.put("messageType", "1");
					map.put("message",content);
					consultTask c_task = new consultTask();
					// Three parameters and no file list, so consultTask sends this through
					// doRequest.
					c_task.execute(HttpUrlTools.CONSULT_ADD_REPLY,map,getTokenId());
				}else {
					Utility.customerToast(R.string.msg089);
				}
			}
		});
		getDataFromServer();
	}

	public void btnCancel_onClick(View view){
		alertDialog.dismiss();
	}
	// Sends the last recording again, using the filePaths and recodeTime still held from it.
	public void btnSend_onClick(View view) {
		map = new HashMap<String, String>();
		map.put("patientCd", intent.getStringExtra("PATIENT_CODE"));
		map.put("messageType", "3");//1：文本,2:图片,3：音频
		map.put("message","");
		map.put("voiceTime",""+(int) recodeTime);
		imageUriTask imageTask = new imageUriTask();
		imageTask.execute(HttpUrlTools.CONSULT_ADD_REPLY,map,getTokenId(),filePaths);
		alertDialog.dismiss();
	}
	// Plays the file at audioFile; on any exception the player is released and one retry is made
	// with a new player, and the completion listener releases the player when playback ends.
	public void playAudio_onClick(View view) {
		MediaPlayer media = new MediaPlayer();
		try {
			if (media.isPlaying()) {

			} else {
				media.setDataSource(audioFile);
				media.prepare();
				media.start();
			}
		} catch (Exception e) {

			e.printStackTrace();
			media.release();
			media = null;
			try {
				media = new MediaPlayer();
				media.setDataSource(audioFile);
				media.prepare();
				media.start();
			} catch (IOException e1) {
				e1.printStackTrace();
				media.release();
			}
		}
		media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

	}


	// Fetches page 1 of the thread, with the patient code in the query string; a null result is
	// ignored in ConsultDetailedTask. It runs on create and after sends, so the list is rebuilt in
	// full each time.
	private void getDataFromServer() {
		String requestUrl = HttpUrlTools.CONSULT_DETAI_LIST+"?patientCd="+intent.getStringExtra("PATIENT_CODE");
		ConsultDetailedTask consultDetailedTask = new ConsultDetailedTask(Activity_DE02.this,requestUrl);
		consultDetailedTask.addPostData("requestPage","1");
		consultDetailedTask.addPostData("sqlNode","doc_queryConsulationDetail");
		consultDetailedTask.setIsLoadDataFromLocal(true);
		consultDetailedTask.execute();
	}

	// onTextChanged runs before afterTextChanged and stores the text in temp, so temp is set by
	// the time its length is read.
	TextWatcher textwatcher = new TextWatcher() {
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				butPicture.setVisibility(View.GONE);
				btnSendText.setVisibility(View.VISIBLE);
			} else {
				butPicture.setVisibility(View.VISIBLE);
				btnSendText.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The full-size capture at fileName is compressed into a new timestamped file, and the
		// path returned by getSmallBitmap is what gets uploaded.
		if(20001 == requestCode && resultCode == RESULT_OK){
			filePaths = new ArrayList<String>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
			String fileNames  = sdf.format(new Date())+".jpg";
			filePaths.add(CompressPicture.getSmallBitmap(CompressPicture.getSavePath()+"/"+fileName,"/"+fileNames));
			File file = new File(CompressPicture.getSavePath()+"/"+fileName);
			map = new HashMap<String, String>();
			map.put("patientCd",intent.getStringExtra("PATIENT_CODE"));
			map.put("messageType", "2");//1：文本,2:图片,3：音频
			map.put("message","");
			map.put("voiceTiem","");
			imageUriTask imageTask = new imageUriTask();
			imageTask.execute(HttpUrlTools.CONSULT_ADD_REPLY,map,getTokenId(),filePaths);
			return;
		}
		// The picked item's file path is read from the MediaStore DATA column of the first result
		// row, then compressed under a timestamped name before upload.
		if(10000 == requestCode && resultCode == RESULT_OK){
			filePaths = new ArrayList<String>();
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
			fileName  = sdf.format(new Date());
			filePaths.add(CompressPicture.getSmallBitmap(picturePath,"/"+fileName +".jpg"));
			map = new HashMap<String, String>();
			map.put("patientCd", intent.getStringExtra("PATIENT_CODE"));
			map.put("messageType", "2");//1：文本,2:图片,3：音频
			map.put("message","");
			imageUriTask imageTask = new imageUriTask();
			imageTask.execute(HttpUrlTools.CONSULT_ADD_REPLY,map,getTokenId(),filePaths);
		}
	}

	public class ConsultDetailedTask extends BaseAsyncTask{
		public ConsultDetailedTask(Context context, String requestUrl) {
			super(context, requestUrl);
		}

		@Override
		protected void onPostExecute(Object result) {
			if(result != null){
				processData(result);
			}
		}
	}
	// Results from the WebServiceInterface callback take the same path as the detail task's
	// result.
	@Override
	public void webServiceCallBack(Object o) {
		processData(o);
	}

	// Each call builds a new adapter over the returned list, passing the TRANSFER_PATIENT_ID
	// extra, and selects the last row so the newest message is shown.
	private void processData(Object result){
		if(result != null){
			ResponseCommon r = (ResponseCommon) result;
			returnList = r.getData();
			adapter = new Adapter_DE02(this,returnList,intent.getStringExtra("TRANSFER_PATIENT_ID"));
			listview.setAdapter(adapter);
			listview.setSelection(listview.getCount() -1);
			adapter.notifyDataSetChanged();
		}
	}


	// Uploads a reply that carries files, for both voice and picture messages. On an "OK" result,
	// each local file named by an arrImgs key in the save directory is renamed to that entry's
	// value. The thread is reloaded whatever the outcome.
	class imageUriTask extends AsyncTask<Object, Object, Object> {
		private WebServiceHelper wsHelper = new WebServiceHelper();
		public imageUriTask() {
			wsHelper.setContext(Activity_DE02.this);
			// The task is built on the UI thread, so this Handler is bound to the main looper.
			wsHelper.setHandler(new Handler());
			wsHelper.setProgressBarStyle();
		}
		@Override
		protected Object doInBackground(Object... params) {
			return wsHelper.doRequestWithFile(params);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Hashtable<String, Object> returnValue = (Hashtable<String, Object>) result;
			if (returnValue != null && returnValue.get("result").equals("OK")) {
				Hashtable<String, String> picImages = (Hashtable<String, String>) returnValue.get("arrImgs");
				for (Iterator<Map.Entry<String, String>> it = picImages.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> m = it.next();
					File file = new File(CompressPicture.getSavePath() + "/" + m.getKey());
					File newFile = new File(CompressPicture.getSavePath() + "/" + m.getValue());
					file.renameTo(newFile);
				}
			}
			getDataFromServer();
		}
	}
	// Sends a reply with no attachment.
	public class consultTask extends AsyncTask<Object, Object, Object> {
		private WebServiceHelper wsHelper = new WebServiceHelper();
		public consultTask() {
			wsHelper.setContext(Activity_DE02.this);
			wsHelper.setHandler(new Handler());
			wsHelper.setProgressBarStyle();
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Only a call that hands over a file list (params[3]) goes through the file upload.
			if (params.length > 3)
				return wsHelper.doRequestWithFile(params);
			else
				return wsHelper.doRequest(params);
		}
		@Override
		protected void onPostExecute(Object result) {
			if(result != null){
				super.onPostExecute(result);
				// The code sits one level down: the "result" entry is itself a map whose "result"
				// value is compared with "OK", and only then is the thread reloaded.
				Hashtable<String,Object> returnValue =(Hashtable)result;
				HashMap<String,Object> outInfo = (HashMap<String,Object>)returnValue.get("result");
				Object resultCode = outInfo.get("result");
				if(resultCode.equals("OK")){
					getDataFromServer();
				}
			}
		}
	}
	@Override
	public void pageBack_onClick(View view) {
		// Broadcasts the unread-change action before leaving, so leaving by the back button here
		// and by the back key below both send it.
		Intent mIntent = new Intent("com.zalvoza.doctor.UNREAD_CHANGE");
		sendBroadcast(mIntent);
		super.pageBack_onClick(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the same broadcast and then leaves through pageBack_onClick with the
		// content view.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent mIntent = new Intent("com.zalvoza.doctor.UNREAD_CHANGE");
			sendBroadcast(mIntent);
			super.pageBack_onClick(getWindow().getDecorView().findViewById(android.R.id.content));
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private int dp2px(int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
	}
	private int originalY;
	int heightDifference;
	boolean isOpened = false;
	// A full-screen dialog with no title shown while the button is held; dialog_tv in it receives
	// the seconds display, and the touch release dismisses it.
	private void showVoiceDialog() {
		dialogs = new Dialog(this, R.style.DialogStyle);
		dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogs.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogs.setContentView(R.layout.viewcore_05);
		imageVoice = (ImageButton) dialogs.findViewById(R.id.talk_log);
		dialog_tv = (TextView) dialogs.findViewById(R.id.talk_tv);
		dialogs.show();
	}

	private void myThread() {
		timeThread = new Thread(ImageThread);
		timeThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Runnable ImageThread = new Runnable() {
		// Created while the activity object is built on the main thread, so both messages are
		// handled on the UI thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 16:
						if (RECODE_STATE == RECORD_ING) {
							RECODE_STATE = RECODE_ED;
							recorder.stop();
						}
						break;
					// Shows the truncated time plus one, e.g. recodeTime 2.4 displays "3S".
					case 17:
						int runTime = (int) recodeTime;
						runTime++;
						dialog_tv.setText(runTime +"S");
						break;
				}
			}
		};
		@Override
		public void run() {
			// Reset at each start, so every clip's voiceTime counts from zero.
			recodeTime = 0.0f;
			// Runs only while recording continues and this thread is still the current timeThread.
			while (RECODE_STATE == RECORD_ING && Thread.currentThread() == timeThread) {
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) // 达到了最大上限
				{
					handler.sendEmptyMessage(16);
				} else {
					try {
						Thread.sleep(200);
						// Rechecked after the sleep so that a thread replaced during the 200 ms
						// adds no time.
						if (Thread.currentThread() != timeThread) {
							break;
						}
						// Five 0.2 s steps per second, each followed by a display update while
						// still recording.
						recodeTime += 0.2;
						if (RECODE_STATE == RECORD_ING) {
							handler.sendEmptyMessage(17);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
