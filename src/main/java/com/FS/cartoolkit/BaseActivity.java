/*
 * Hosts a WebView-based app shell: it configures the WebView, exposes Java objects to page
 * JavaScript as "MAINOS" and "wirelessSetting", and answers page requests by calling page
 * functions through javascript: URLs. Bridge calls and background threads post Message codes to
 * MyHandler, which runs them on the main thread. MainWebViewClient scans each clicked link for
 * keywords and turns it into navigation, a refresh, a photo or audio upload, or a SubActivity
 * launch. Shared state lives in the SharedPreferences "refer" (siteroot, USERID, PHONE, dates) and
 * in static fields such as checkUrl, actionUrl and aiPayReturn. InitUI creates mHandler, refer and
 * the view references that most methods use, so it must run after a layout with those ids is set
 * and before bindService.
 */
package com.FS.cartoolkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.FS.cartookit.util.DialogHelper;
import com.FS.cartookit.util.NetHelper;
import com.FS.cartookit.util.PictureUtil;
import com.FS.cartoolkit.showImage.ShowWebImageActivity;
import com.alipay.android.app.sdk.AliPay;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity {
	private ImageView imgLoading = null;
	/**
	 * Animation taken from imgLoading's drawable in InitUI; ShowLoading starts it and HideLoading
	 * stops it.
	 */
	private AnimationDrawable loading;
	/**
	 * Path of the recording file, built in InitUI as external storage root plus
	 * "/audiorecordtest.3gp". The recorder, playback and the "Audio" link upload all use this one
	 * file, so each new recording overwrites the last.
	 */
	private static String mFileName = null;
	/**
	 * Log tag used by the pay flow and by SaveCropImage error logging.
	 */
	public static final String TAG = "alipay-sdk";
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * Message "what" codes handled by MyHandler; the protected ones can also be sent by subclasses
	 * through mHandler.
	 */
	protected static final int LOADPAGE = 22;
	private static final int CLOSEWINDOW = 2;
	protected static final int SetREFRESH = 34;
	private static final int DIAOK = 11;
	protected static final int SHOWPUSH = 21;
	protected static final int SetResultForHiddenValue = 24;
	protected static final int Location = 31;
	protected static final int SetResultForAudioValue = 33;
	protected static final int SetResultForHiddenAudioValue = 28;
	protected static final int ShowToast = 26;
	protected static final int SetResultForIFramesHiddenValue = 27;
	protected static final int ShOWLOADING = 29;
	protected static final int LOGWITHPHONE = 23;
	/**
	 * Sent by the pay thread as msg.what together with the result string; RQF_LOGIN shares the
	 * same toast branch in the handler.
	 */
	private static final int RQF_PAY = 101;
	private static final int RQF_LOGIN = 102;

	protected static final int FINISH = 30;

	/**
	 * Value returned to the page by GetLastImageData: reset to "" in onCreate, set to "ok" when an
	 * upload starts, or to a Base64 JPEG by GetLastImageData(Uri).
	 */
	private String ImageData = "";
	private static final int HIDELOADING = 1;
	private static final int REFRESH = 9;
	private static final int PLAYREC = 5;
	private static final int STARTREC = 3;
	private static final int STOPREC = 4;
	private static final int STOPPLAY = 6;
	private static final int PLAYAUDIO = 7;
	private static final int SHOWDIA = 8;
	private static final int SHOWDATE = 12;
	private static final int SETUSERID = 13;
	/**
	 * Request codes for onActivityResult, a separate space from the Handler codes, so overlaps
	 * such as 1 with HIDELOADING never clash.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Edge length in pixels of the square thumbnail made for image shares.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * File URI made for each "Photos" link; it is the camera output, the crop output, and the
	 * fallback when the picker returns no data.
	 */
	private Uri imageUri = null;
	public static final String PreferName = "CARTOOKIT_PREFERENCE";
	/**
	 * Static URL of the last "Photos" or "Audio" link; it is the upload endpoint, and a "CROP"
	 * substring in it routes picked photos through cropping first.
	 */
	private static String actionUrl = "";
	/**
	 * Last URL seen by shouldOverrideUrlLoading; a repeat of the same URL is ignored until
	 * something resets this to "".
	 */
	protected static String checkUrl = "";// 检查URL地址
	/**
	 * Reply-dialog view and its text box; static so the OK listener and the DIAOK branch can reach
	 * the box inflated by SHOWDIA.
	 */
	private static View textEntryView = null;
	private static EditText dialogText;
	private static final int PHONE = 25;
	/**
	 * Filled from R.string.AppID in onCreate and used to register the share API.
	 */
	public static String WX_APP_ID = "";
	/**
	 * Application context set in InitUI; used for bridge toasts and as the MediaPlayer context in
	 * PlayAudio.
	 */
	private Context context = null;
	/**
	 * Comma-separated key=value options read by GetLastImageData(Uri); only the "size" key is
	 * looked at.
	 */
	private String AcceptType = "";
	/**
	 * Page paths supplied by subclasses; firstPage is rebuilt as siteroot plus homePage when the
	 * page saves a server address.
	 */
	protected String homePage, storeHomePage, firstPage, storefirstPage,
			personCenter;
	protected TextView mEmptyView;
	protected ImageView mEmptyViewIndicator;
	/**
	 * Read from the launching intent's INDEX extra, but only when its FLG extra is 1.
	 */
	protected int indexPage;
	private ConnectivityManager manager;
	protected SharedPreferences refer = null;
	boolean isRecording = false;
	private String picturePath = "";
	protected WebView mainWeb;
	/**
	 * Push message and code carried by a launching intent with FLG 1; onPageFinished replays them
	 * once through SHOWPUSH and then clears them.
	 */
	protected String initMsg = "", initCode = "";
	/**
	 * Set false in onCreate and true by the CLOSEWINDOW branch.
	 */
	protected static boolean goBackFlag = false;
	/**
	 * Set true in onStart and returned to the push service from OnMessage.
	 */
	protected boolean amShowing = false;
	/**
	 * Counts payment return links so that, of two in a row, only the first opens a SubActivity.
	 */
	protected static int aiPayReturn = 0;
	/**
	 * Written by isNetworkAvailable; InitUI uses them to choose between network-first and
	 * cache-first WebView loading.
	 */
	protected boolean wificonntected = false;
	protected boolean grpsconntected = false;
	private IWXAPI api;
	protected Handler mHandler;
	/**
	 * Placeholder page loaded into the WebView after a load error.
	 */
	protected String errorHtml = "";
	private ProgressDialog updateProgressDialog;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Last location fix, updated by MyLocationListener; both stay 0.0 until the first fix arrives.
	 */
	public static double latitude;
	public static double longitude;
	private UpdateManager updateMan;

	final Calendar calendar = Calendar.getInstance();
	protected static final String APP_CACAHE_DIRNAME = "/webcache"; // 网页缓存目录
	/**
	 * Date-only format used to compare the server's clear-cache date with the stored one.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Sends the picked date to the page's SetDate function. The picker reports months from 0, so
	 * one is added first: picking the third month gives monthOfYear 2 and the page receives 3.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mainWeb.loadUrl("javascript:void(SetDate(" + year + ","
					+ (monthOfYear + 1) + "," + dayOfMonth + "))");
		}
	};
	/**
	 * Remote push service interface; it is set only once bindService connects in pushConn.
	 */
	private IPushService pushService;

	/**
	 * Dispatches Message codes on the thread of the Looper it was made on; InitUI makes it on the
	 * main thread, so upload, pay and bridge threads use it to touch views and the WebView. It
	 * holds the activity through a WeakReference, so queued messages do not keep the activity
	 * reachable.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		WeakReference<BaseActivity> mActivity;

		MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity theActivity = mActivity.get();
			switch (msg.what) {
			// arg1 2 marks upload-related loading, and only then is the page told with
			// GetIsPicUploads("begin").
			case ShOWLOADING:
				theActivity.ShowLoading();
				if (msg.arg1 == 2) {
					theActivity.mainWeb
							.loadUrl("javascript:GetIsPicUploads(\"begin\")");
				}
				break;
			case REFRESH:
				theActivity.ShowLoading();
				theActivity.mainWeb.reload();
				break;
			case Location:
				String location = (String) msg.obj;
				// Backslashes are escaped before quotes so the value fits inside a double-quoted
				// JS string: a"b becomes a\"b. In the reverse order, the backslash added for the
				// quote would be doubled again.
				theActivity.mainWeb.loadUrl("javascript: LocationPos(\""
						+ location.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
				break;
			case FINISH:
				theActivity.finish();
				break;
			case HIDELOADING:
				theActivity.HideLoading();
				if (msg.arg1 == 2) {
					theActivity.mainWeb
							.loadUrl("javascript:GetIsPicUploads(\"end\")");
				}
				break;
			case LOADPAGE:
				String url = (String) msg.obj;
				theActivity.ShowLoading();
				theActivity.mainWeb.loadUrl(url);
				break;
			// Upload result for an image posted to the main page; uploadFile chooses this branch
			// when the server's third field is not "Y".
			case SetResultForHiddenValue:
				String value = (String) msg.obj;
				System.out.println("设置传值:" + value);
				theActivity.mainWeb.loadUrl("javascript:SetResultForHiddenValue(\""
						+ value.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
				break;

			// Same value as above, but delivered to the function inside the frame named frmUpload.
			case SetResultForIFramesHiddenValue:
				String value1 = (String) msg.obj;
				System.out.println("设置IFRAMES传值:" + value1);
				theActivity.mainWeb
						.loadUrl("javascript:window.frames['frmUpload'].SetResultForHiddenValue(\""
								+ value1.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
				break;

			case SetResultForHiddenAudioValue:
				String value2 = (String) msg.obj;
				System.out.println("设置IFrame_Audio传值:" + value2);
				theActivity.mainWeb
						.loadUrl("javascript:window.frames['frmUpload'].SetResultForHiddenAudioValue(\""
								+ value2.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
				break;
			case SetResultForAudioValue:
				String value3 = (String) msg.obj;
				System.out.println("设置Audio传值:" + value3);
				theActivity.mainWeb
						.loadUrl("javascript:window.SetResultForAudioValue(\""
								+ value3.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
				break;
			case SetREFRESH:
				System.out.println("设置RefreshCurrPage");
				theActivity.mainWeb
						.loadUrl("javascript:window.RefreshCurrPage()");
				break;
			case ShowToast:
				String text = (String) msg.obj;
				// Values above 1 give a long toast; uploadFile sends 1, so its failure toast is
				// short.
				if (msg.arg1 > 1) {
					Toast.makeText(theActivity, text, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theActivity, text, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case PHONE:
				String phone = (String) msg.obj;
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone));
				theActivity.startActivity(intent);
				break;
			case LOGWITHPHONE:
				String code = (String) msg.obj;
				theActivity.mainWeb.loadUrl("javascript: LoginWithCode(\""
						+ code.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
				break;
			// Chooses what "close" means from the current URL. "StationLetterDetail" is tested
			// before "StationLetter" because the second string is a substring of the first, so
			// swapping the tests would never reach the detail branch.
			case CLOSEWINDOW:
				checkUrl = "";
				goBackFlag = true;
				if (mainWeb.getUrl() != null
						&& mainWeb.getUrl().lastIndexOf("exitForm") > -1) {
					mainWeb.clearHistory();
					theActivity.finish();
				} else if (mainWeb.getUrl() != null
						&& mainWeb.getUrl().contains("StationLetterDetail")) {
					System.out.println("StationLetterDetail");
					goBackFlag = true;
					String siteroot = refer.getString("siteroot", "");
					mainWeb.loadUrl(siteroot
							+ "mobile/StationLetter?target=SELFWIN");
				} else if (mainWeb.getUrl() != null
						&& mainWeb.getUrl().contains("StationLetter")) {
					System.out.println("StationLetter");
					goBackFlag = true;
					String siteroot = refer.getString("siteroot", "");
					mainWeb.loadUrl(siteroot
							+ "mobile/PersonCenter?target=SELFWIN");
					mainWeb.clearHistory();
				} else {
					// With history, the previous entry's URL is read first. If it contains
					// submitForm, goBackOrForward(-3) runs before goBack(), moving further back
					// than one step.
					if (mainWeb.canGoBack()) {
						String url_history = "";
						WebBackForwardList mWebBackForwardList = mainWeb
								.copyBackForwardList();
						if (mWebBackForwardList.getCurrentIndex() > 0) {
							url_history = mWebBackForwardList.getItemAtIndex(
									mWebBackForwardList.getCurrentIndex() - 1)
									.getUrl();
							if (url_history.lastIndexOf("submitForm") > -1) {
								mainWeb.goBackOrForward(-3);
							}
						}
						mainWeb.goBack();
						// Returning from a GetPepairecord page posts SetREFRESH so the page
						// reloads its data through RefreshCurrPage.
						if (url_history.lastIndexOf("GetPepairecord") > -1) {
							Message msgR = mHandler.obtainMessage(SetREFRESH,
									1, 1, "");
							mHandler.sendMessage(msgR);
						}
					} else {
						theActivity.finish();
					}
				}
				break;
			case STARTREC:
				theActivity.startRecording();
				break;
			case STOPREC:
				theActivity.stopRecording();
				break;
			case PLAYREC:
				theActivity.startPlaying();
				break;
			case STOPPLAY:
				theActivity.stopPlaying();
				break;
			case PLAYAUDIO:
				String url_m = (String) msg.obj;
				theActivity.PlayAudio(url_m);
				break;
			case RQF_LOGIN:
			// The pay result string is parsed by Result and only shown as a short toast.
			case RQF_PAY: {
				// 支付宝返回
				Toast.makeText(theActivity, new Result((String) msg.obj).getResult(),
						Toast.LENGTH_SHORT).show();

				break;
			}
			// arg1 carries the year and arg2 the 1-based month, which is turned into the picker's
			// 0-based month; the day rides in obj as a string because a Message holds only two
			// ints. JS ShowDatePicker(y, 5, 9) opens the picker at month index 4, day 9.
			case SHOWDATE:
				int Sy = msg.arg1;
				int Sm = msg.arg2 - 1;
				int Sd = Integer.parseInt((String) (msg.obj));
				ShowDatePicker(Sy, Sm, Sd);
				break;
			// A fresh dialog1 view is inflated each time. The builder's show() is overridden to
			// attach it, and OK posts DIAOK instead of calling the page directly.
			case SHOWDIA:
				theActivity.mainWeb.clearFocus();
				LayoutInflater factory = LayoutInflater.from(theActivity);
				textEntryView = factory.inflate(R.layout.dialog1, null);
				dialogText = (EditText) textEntryView
						.findViewById(R.id.TextReply);
				dialogText.setText((String) (msg.obj));
				dialogText.clearFocus();
				AlertDialog.Builder repBuilder = new AlertDialog.Builder(
						theActivity) {
					@Override
					public AlertDialog show() {
						this.setView(textEntryView);
						return super.show();
					}
				};
				repBuilder
						.setTitle("发表回复")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										String text = dialogText.getText()
												.toString();
										Message msg = mHandler.obtainMessage(
												DIAOK, 1, 1, text);
										mHandler.sendMessage(msg);
										dialog.dismiss();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								});

				repBuilder.create();
				repBuilder.show();
				dialogText.requestFocusFromTouch();
				break;
			// Hides the soft keyboard and then hands the text to TextBack. Its argument is
			// single-quoted, so backslashes and single quotes are escaped here rather than double
			// quotes.
			case DIAOK:
				String retext = (String) msg.obj;
				dialogText.clearFocus();
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) theActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialogText.getWindowToken(), 0);
				theActivity.mainWeb.loadUrl("javascript:TextBack('"
						+ retext.replace("\\", "\\\\").replace("'", "\\'") + "');");
				break;

			// Forwards the id saved by the bridge's SetUserID to the bound push service; a
			// RemoteException is only printed.
			case SETUSERID:
				try {
					String userid = (String) msg.obj;
					System.out.println("userid:" + userid);
					pushService.SetUserID(userid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// arg1 is the numeric push code and obj the message body, passed to the page's
			// CheckPush.
			case SHOWPUSH:
				String push = (String) msg.obj;
				System.out.println("Js发送:" + msg.arg1 + "::::" + push);
				push = "javascript:CheckPush(" + msg.arg1 + ",\""
						+ push.replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
				theActivity.mainWeb.loadUrl(push);
				break;
			}
		}
	}

	// 检测网络状态
	private boolean checkNetworkState() {
		boolean flag = false;
		manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			// 设置网络
			setNetwork();
		} else {
			// 判断是GPRS还是WIFI联网状态
			isNetworkAvailable();
		}
		return flag;
	}

	public void onReloadClick(MenuItem item) {
		mainWeb.reload();
	}

	// webview加载完毕后：为所有image控件添加js点击事件
	private void addImageClickListner() {
		String imageloadJS = getFromAssets("imageload.js");
		if (!TextUtils.isEmpty(imageloadJS)) {
			mainWeb.loadUrl(imageloadJS);
		}
	}

	// 读取assets文件
	private String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 上传文件
	private void uploadFile(String srcPath, String uploadUrl, String _UserID) {
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			// Each part opens with "--" plus this boundary, and the body ends with the boundary
			// followed by "--".
			String boundary = "---------------------------xqwertyuiop";
			URL url = new URL(uploadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setDefaultRequestProperty("Content-Length", "100");
			httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(
					httpURLConnection.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ srcPath.substring(srcPath.lastIndexOf("/") + 1)
					+ "\""
					+ end);
			dos.writeBytes("Content-Type: text/plain");
			dos.writeBytes(end);
			dos.writeBytes(end);

			FileInputStream fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();
			dos.writeBytes(end);

			StringBuilder sb = new StringBuilder();
			sb.append(twoHyphens + boundary + end);
			sb.append("Content-Disposition: form-data; name=\"userID\"" + end);
			sb.append(end);
			sb.append(_UserID + end);
			dos.writeBytes(sb.toString());
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);

			dos.flush();

			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String result = br.readLine();
			is.close();
			dos.close();
			// An empty reply or one without a comma is reported as a failure. A reply with no line
			// makes result null; the call on it then throws and lands in the same failure path in
			// the catch.
			if (!result.equals("") && result.indexOf(",") > -1) {
				String[] arr = result.split(",");
				if (arr[3].equals("PIC")) {
					if (arr[2].equals("Y")) {
						// 传值给IFrame
						Message msgY = mHandler.obtainMessage(
								SetResultForIFramesHiddenValue, 1, 1, result);
						mHandler.sendMessage(msgY);

					} else {
						// 传值给页面
						Message msgN = mHandler.obtainMessage(
								SetResultForHiddenValue, 1, 1, result);
						mHandler.sendMessage(msgN);
					}
				} else {
					if (arr[2].equals("Y")) {
						// 传值给IFrame
						Message msgFile = mHandler.obtainMessage(
								SetResultForHiddenAudioValue, 1, 1, result);
						mHandler.sendMessage(msgFile);

					} else {
						// 传值调用函数
						Message msgFile = mHandler.obtainMessage(
								SetResultForAudioValue, 1, 1, result);
						mHandler.sendMessage(msgFile);
					}
				}
			} else {
				Message msgNoK = mHandler.obtainMessage(ShowToast, 1, 1, "上传失败");
				mHandler.sendMessage(msgNoK);
				mHandler.sendMessage(mHandler.obtainMessage(HIDELOADING, 2, 1, null));
				return;
			}
			// 隐藏Loading
			Message msgUp = mHandler.obtainMessage(HIDELOADING, 2, 1, "图片正在上传...");
			mHandler.sendMessage(msgUp);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(ShowToast, 1, 1, "上传失败"));
			mHandler.sendMessage(mHandler.obtainMessage(HIDELOADING, 2, 1, null));
		}
	}

	/**
	 * Writes the default "user" only when no USERTYPE is stored, so a value set by the page
	 * survives restarts.
	 */
	public void SetUserType() {
		if (!refer.contains("USERTYPE")) {
			SharedPreferences.Editor editor = refer.edit();
			editor.putString("USERTYPE", "user");
			editor.commit();
		}
	}

	private void ShowDatePicker(int y, int m, int d) {
		new DatePickerDialog(BaseActivity.this, dateListener, y, m, d).show();
	}

	// 提示用户设置网络，未连接到网络的时候，弹出选择框
	private void setNetwork() {
		Toast.makeText(BaseActivity.this, "wifi is closed!", Toast.LENGTH_SHORT)
				.show();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("网络提示信息");
		builder.setMessage("网络不可用，如果继续，请先设置网络！");
		builder.setPositiveButton("设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						if (android.os.Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create();
		builder.show();
	}

	// 判断GPRS、WIFI网络状态
	private void isNetworkAvailable() {
		// 获取移动网络和wi-fi的连接状态
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State gprs = mobile == null ? NetworkInfo.State.UNKNOWN
				: mobile.getState();
		NetworkInfo.State wifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// Only CONNECTED sets a flag; CONNECTING is logged below but does not count for the
		// cache-mode choice.
		if (gprs == NetworkInfo.State.CONNECTED) {
			grpsconntected = true;
		} else {
			grpsconntected = false;
		}
		if (wifi == NetworkInfo.State.CONNECTED) {
			wificonntected = true;
		} else {
			wificonntected = false;
		}
		if (gprs == NetworkInfo.State.CONNECTED
				|| gprs == NetworkInfo.State.CONNECTING) {
			System.out.println("gprs is open! gprs");
		}
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			System.out.println("wifi is open! wifi");
		}
	}

	// 系统启动返回事件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri result = null;
		if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切图片返回的数据
			if (resultCode == RESULT_OK) {
				// 获得裁剪后的图片，然后上传
				result = imageUri;
				ImageData = "ok";
				// 显示Loading
				Message msgUp = mHandler.obtainMessage(ShOWLOADING, 2, 1,
						"图片正在上传...");
				mHandler.sendMessage(msgUp);
				final Uri p = result;
				// Uploading opens a network connection, so it runs on a new thread while the
				// loading state is shown through the handler.
				new Thread(new Runnable() {
					public void run() {
						uploadFile(p.getPath(), actionUrl, refer.getString(
								"USERID", ""));
					}
				}).start();

			}
		} else if (requestCode == PHOTO_REQUEST_GALLERY
				|| requestCode == PHOTO_REQUEST_TAKEPHOTO) {
			// 从相册或拍照返回的数据
			if (resultCode == RESULT_OK) {
				// The camera writes to imageUri and returns no data URI, so that path is used; a
				// gallery pick gives a content URI, resolved to a file path through the MediaStore
				// DATA column.
				if (data == null || data.getData() == null) {
					result = imageUri;
					picturePath = result.getPath();
				} else {
					result = data.getData();
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(result,
							filePathColumns, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					picturePath = c.getString(columnIndex);
					c.close();
				}
				if (actionUrl.lastIndexOf("CROP") > -1) {
					// 启动剪切图片
					startPhotoZoom(result);
				} else {
					ImageData = "ok";
					// 显示Loading
					Message msgUp = mHandler.obtainMessage(ShOWLOADING, 2, 1,
							"图片正在上传...");
					mHandler.sendMessage(msgUp);
					new Thread(new Runnable() {
						public void run() {
							uploadFile(picturePath, actionUrl, refer.getString(
									"USERID", ""));
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Skips the check on the day stored in checkdate, which is written when the user picks "next
	 * time" on the update dialog. Otherwise it asks UpdateManager to compare the stored version
	 * with the server's description and report to appUpdateCb.
	 */
	public void checkUpdate() {
		if (refer.getString("checkdate", "") != null) {
			String dateStr = sdf.format(new Date());
			String checkdate = refer.getString("checkdate", "");
			if (!checkdate.equals("") && dateStr.equals(checkdate)) {
				System.out.println("今天点过不更新，下次在说");
			} else {
				Float newVersionCode = refer
						.getFloat("newVersionCode", 0.00f);
				updateMan = new UpdateManager(BaseActivity.this, appUpdateCb);
				updateMan.checkUpdate(newVersionCode,
						getString(R.string.verjsonAddr));
			}
		}
	}

	/**
	 * Stores the version from R.string.VersionCode as a float on every InitUI, before checkUpdate
	 * reads it. A non-numeric resource makes parseFloat throw.
	 */
	protected void setNetWorkUpdateLog() {
		String verjson = getString(R.string.VersionCode);
		SharedPreferences.Editor editor = refer.edit();
		editor.putFloat("newVersionCode", Float.parseFloat(verjson));
		editor.commit();
	}

	// 比较服务器上的清缓存日期，判断是否需要清理缓存
	public void checkIsHaveCache(String _dateCache) {
		/*
		 * 启动一个线程，请求服务器的清缓存日期，并与本地记录的日期进行比较
		 */
		new Thread() {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				try {
					String verjsonAddr = getString(R.string.verjsonAddr);// 定义服务器上放置配置文件的位置地址
					String verjson = NetHelper.httpStringGet(verjsonAddr);// 根据地址得到该json格式的字符串
					JSONArray array = new JSONArray(verjson);
					if (array.length() > 0)
						jsonObject = array.getJSONObject(0);
					else
						return;
				} catch (Exception e) {
					Log.e("update", e.getMessage());
					return;
				}
				try {
					String clearCacheDate = jsonObject.getString("clearCache");
					if (df.parse(clearCacheDate).getTime() > df.parse(_dateCache)
							.getTime()) {
						runOnUiThread(new Runnable() {
							public void run() {
								clearWebViewCache();
							}
						});
						SharedPreferences.Editor editor = refer.edit();
						editor.putString("cachedate", clearCacheDate);
						editor.commit();
						System.out.println("清除缓存完成");
					} else {
						System.out.println("暂不清除缓存");
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * 清除WebView缓存
	 */
	public void clearWebViewCache() {
		// 清理Webview缓存数据库
		File appCacheDir = new File(getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME);
		Log.e(BaseActivity.class.getSimpleName(),
				"appCacheDir path=" + appCacheDir.getAbsolutePath());
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		Log.e(BaseActivity.class.getSimpleName(),
				"webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
		System.out.println("开始删除webview 缓存目录");
		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			System.out.println("进入删除webview缓存文件");
			deleteFile(webviewCacheDir);
		}
		// 删除appCache 缓存目录
		if (appCacheDir.exists()) {
			System.out.println("进入删除appCache缓存文件");
			deleteFile(appCacheDir);
		}
		// 清除Webview缓存和缓存目录
		mainWeb.clearCache(true);
		File file = this.getCacheDir();
		System.out.println(file.getAbsolutePath());
		if (file.exists()) {
			System.out.println("进入删除缓存文件");
			deleteFile(file);
		}
		// Webview数据库
		try {
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件夹和文件夹里面的文件
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				System.out.println("正在删除缓存文件" + file.getAbsolutePath());
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					System.out
							.println("正在删除缓存文件" + files[i].getAbsolutePath());
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			System.out.println("正在删除缓存文件" + file.getAbsolutePath());
			file.delete();
		} else {
			System.out.println("delete file no exists " + file.getAbsolutePath());
		}
	}

	// 检查更新回调函数
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Callbacks from UpdateManager. The check result can open the download dialog, progress moves
	 * its bar, and completion either installs and finishes the activity or offers a retry.
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		@Override
		public void downloadProgressChanged(int progress) {

			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess,
				CharSequence errorMsg, Float newVersionCode) {

			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}

			// On success the new version code is stored before finish(), so the next checkUpdate
			// compares against it.
			if (sucess) {
				updateMan.update();
				SharedPreferences.Editor editor = refer.edit();
				editor.putFloat("newVersionCode", newVersionCode);
				editor.commit();
				finish();
			} else {
				// On failure a confirm dialog offers to download again; the second button has no
				// listener and just closes it.
				DialogHelper
						.Confirm(
								BaseActivity.this,
								R.string.dialog_error_title,
								R.string.dialog_downfailed_msg,
								R.string.dialog_downfailed_btndown,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateMan
												.downloadPackage(getString(R.string.downloadAddr));
									}
								},
								R.string.dialog_downfailed_btnnext,
								null);
			}
		}

		@Override
		public void downloadCanceled() {
			System.out.println("回来再说");
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo) {

			// Nothing is shown when there is no update.
			if (hasUpdate) {
				DialogHelper
						.Confirm(
								BaseActivity.this,
								getText(R.string.dialog_update_title),
								getText(R.string.dialog_update_msg)
										.toString()
										+ getText(R.string.dialog_update_msg2)
												.toString(),
								getText(R.string.dialog_update_btnupdate),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A horizontal dialog from 0 to 100 is created before
										// downloadPackage starts, so downloadProgressChanged finds
										// it showing.
										updateProgressDialog = new ProgressDialog(BaseActivity.this);
										updateProgressDialog
												.setMessage(getText(R.string.dialog_downloading_msg));
										updateProgressDialog
												.setIndeterminate(false);
										updateProgressDialog
												.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										updateProgressDialog.setMax(100);
										updateProgressDialog.setProgress(0);
										updateProgressDialog.show();
										updateMan
												.downloadPackage(getString(R.string.downloadAddr));
									}
								},
								getText(R.string.dialog_update_btnnext),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										System.out.println("下次再说");

										// Stores today's date so checkUpdate skips until the date
										// changes.
										String date = sdf.format(new Date());

										SharedPreferences.Editor editor = refer
												.edit();
										editor.putString("checkdate", date);
										editor.commit();
									}
								});
			}
		}
	};

	// 按指定尺寸压缩图片并转为Base64
	private void GetLastImageData(Uri result) {
		int finalSize = 0;
		if ("" != AcceptType) {
			String[] kvs = AcceptType.split(",");
			for (int i = 0; i < kvs.length; i++) {
				String[] parts = kvs[i].split("=");
				if (parts[0].equals("size")) {
					finalSize = Integer.parseInt(parts[1]);
				}
			}
		}
		// 有尺寸，则需要压缩图片
		if (finalSize > 0) {
			try {
				Bitmap bitmap1;
				InputStream is = getContentResolver().openInputStream(result);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				Rect r = new Rect(-1, -1, -1, -1);
				bitmap1 = BitmapFactory.decodeStream(is, r, options);
				is.close();
				int be = (int) (options.outHeight / (float) finalSize);
				if (be <= 0) {
					be = 1;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = be;
				is = getContentResolver().openInputStream(result);
				bitmap1 = BitmapFactory.decodeStream(is, r, options);
				is.close();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, out);
				ImageData = Base64.encodeToString(out.toByteArray(),
						Base64.DEFAULT);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 开始录音
	private void startRecording() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("你确定要离开吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			builder.show();
			mRecorder.release();
			mRecorder = null;
			return;
		}

		mRecorder.start();
	}

	// 结束录音
	private void stopRecording() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Releases any current player first, so replay restarts from the beginning; IO errors are
	 * silently ignored.
	 */
	private void startPlaying() {
		stopPlaying();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
		}
	}

	// 播放音频
	private void PlayAudio(String url) {
		stopPlaying();
		mPlayer = new MediaPlayer();
		try {
			String siteRoot = getString(R.string.SiteRoot);
			if (refer.contains("siteroot")) {
				siteRoot = refer
						.getString("siteroot", getString(R.string.SiteRoot));
			}
			mPlayer.setDataSource(context,
					Uri.parse(siteRoot + url));
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WX_APP_ID = (String) getResources().getText(R.string.AppID);
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		goBackFlag = false;
		ImageData = "";
		System.out.println("ImageData设置为空,goBackFlag设置为false");
		errorHtml = "<html><body><h2>正在努力为您加载中...</h2></body></html>";
		mLocationClient = new LocationClient(getApplicationContext());
		InitLocation();
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		// 加入Activity集合
		ExitAppliation.getInstance().addActivity(this);
	}

	/**
	 * High-accuracy fixes in bd09ll coordinates, requested every 10000 ms, without address lookup.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(10000);
		option.setIsNeedAddress(false);
		mLocationClient.setLocOption(option);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void InitUI() {
		context = this.getApplicationContext();
		checkNetworkState();
		mHandler = new MyHandler(this);
		int flag = getIntent().getIntExtra("FLG", 0);
		if (flag == 1) {
			initMsg = getIntent().getStringExtra("Message");
			initCode = getIntent().getStringExtra("Code");
			indexPage = getIntent().getIntExtra("INDEX", 0);
		}

		// Binder callback handed to the push service. Each push becomes a SHOWPUSH message, and
		// the reply says whether the activity has been shown. A non-numeric code is swallowed and
		// answered with false.
		PushListener = new ICallBack.Stub() {
			// Push codes the page registered via RegisterPush; empty until then, and read back by
			// the service through GetFilterCodes.
			private int[] _codes = new int[0];

			@Override
			public boolean OnMessage(String code, String msg)
					throws RemoteException {
				boolean flag = false;
				try {
					int iCode = Integer.parseInt(code);
					Message msgP = mHandler.obtainMessage(SHOWPUSH, iCode, 1,
							msg);
					mHandler.sendMessage(msgP);
					flag = amShowing;
				} catch (Exception e) {

				}
				return flag;
			}

			@Override
			public void SetFilterCodes(int[] codes) throws RemoteException {
				_codes = codes;
			}

			@Override
			public int[] GetFilterCodes() throws RemoteException {
				return _codes;
			}

		};

		textEntryView = LayoutInflater.from(context).inflate(R.layout.dialog1,
				null);
		// 获得共享偏好设置
		refer = getSharedPreferences(PreferName, MODE_PRIVATE);
		setNetWorkUpdateLog();
		// 检测更新
		checkUpdate();
		SetUserType();
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/audiorecordtest.3gp";
		imgLoading = (ImageView) this.findViewById(R.id.imgLoading);
		loading = (AnimationDrawable) imgLoading.getDrawable();
		loading.start();
		mainWeb = (WebView) this.findViewById(R.id.SubWeb);
		mEmptyView = (TextView) this.findViewById(R.id.empty_view_text);
		mEmptyViewIndicator = (ImageView) this
				.findViewById(R.id.empty_view_indicator);
		// 使用软件渲染
		mainWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mainWeb.getSettings().setJavaScriptEnabled(true);
		mainWeb.getSettings().setUseWideViewPort(true);
		mainWeb.getSettings().setLoadWithOverviewMode(true);
		mainWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		// 设置缓存：有网时默认加载，无网时优先使用缓存
		if (wificonntected || grpsconntected) {
			mainWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mainWeb.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		String dbPath;
		mainWeb.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API
															// 功能
		mainWeb.getSettings().setDatabaseEnabled(true);// 开启 Database storage
														// API 功能
		dbPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		System.out.println(dbPath);
		mainWeb.getSettings().setDatabasePath(dbPath); // 设置数据库缓存路径

		mainWeb.getSettings().setAppCachePath(dbPath); // 设置Appcache缓存路径
		mainWeb.getSettings().setAppCacheEnabled(true); // 开启Appcache存储

		JavaScriptMainInterface mainInterface = new JavaScriptMainInterface(
				this);
		// "SaveServer" stores the page-supplied address as siteroot, which later prefixes relative
		// image, audio and page URLs.
		mainInterface.setOnWebCommandListener(new OnWebCommand() {

			@Override
			public void OnCmd(String cmd, String page) {
				if (cmd.equals("SaveServer")) {
					SharedPreferences.Editor editor = refer.edit();
					editor.putString("siteroot", page);
					editor.commit();
					firstPage = page + homePage;
				}
			}
		});
		mainWeb.addJavascriptInterface(mainInterface, "MAINOS");
		mainWeb.addJavascriptInterface(new JavascriptWirelessInterface(),
				"wirelessSetting");
		mainWeb.setWebChromeClient(new WebChromeClient() {
			// JS alerts become dialogs that cannot be cancelled, so the page stays paused until OK
			// calls confirm().
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						BaseActivity.this).setTitle("提示：").setMessage(message)
						.setPositiveButton("ok",
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

			// JS confirms resolve through the buttons or a cancel; the key listener consumes every
			// key, so Back does not close the dialog.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final android.webkit.JsResult result) {
				AlertDialog.Builder mbuilder = new AlertDialog.Builder(view.getContext());
				mbuilder.setTitle("对话框")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}

								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});
				mbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				mbuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						System.out.println("keyCode==" + keyCode + "event="
								+ event);
						return true;
					}
				});
				AlertDialog dialog = mbuilder.create();
				dialog.show();
				return true;
			}
		});
		mainWeb.setWebViewClient(new MainWebViewClient());
	}

	/**
	 * Methods marked JavascriptInterface are called from the page on a WebView thread, not the UI
	 * thread, which is why most of them only post a Message to mHandler.
	 */
	public class JavaScriptMainInterface {
		private Context _context;

		public OnWebCommand onWebCmd;

		public void setOnWebCommandListener(OnWebCommand onMessageListener) {
			onWebCmd = onMessageListener;
		}

		@SuppressWarnings("unused")
		public JavaScriptMainInterface(Context context) {
			this._context = context;
		}

		@JavascriptInterface
		public void SetServerAddress(String page) {
			if (onWebCmd != null) {
				onWebCmd.OnCmd("SaveServer", page);
			}
			String userid = refer.getString("USERID", "");
			try {
				pushService.SetUserID(userid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public String GetLastImageData() {
			return ImageData;
		}

		@JavascriptInterface
		public void StartRec() {
			Message msg = mHandler.obtainMessage(STARTREC, 1, 1, null);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void StopRec() {
			Message msg = mHandler.obtainMessage(STOPREC, 1, 1, null);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void PlayRec() {
			Message msg = mHandler.obtainMessage(PLAYREC, 1, 1, null);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void PlayStop() {
			Message msg = mHandler.obtainMessage(STOPPLAY, 1, 1, null);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void PlayAudio(String url) {
			Message msg = mHandler.obtainMessage(PLAYAUDIO, 1, 1, url);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void ShowReply(String defaultText) {
			Message msg = mHandler.obtainMessage(SHOWDIA, 1, 1, defaultText);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void CallNumber(String phoneNumber) {
			Message msg = mHandler.obtainMessage(PHONE, 1, 1, phoneNumber);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void SetPhoneNumber(String phone) {
			SharedPreferences.Editor editor = refer.edit();
			editor.putString("PHONE", phone);
			editor.commit();
		}

		/**
		 * The day is sent as a string in obj because the Message's two int slots already carry
		 * year and month.
		 */
		@JavascriptInterface
		public void ShowDatePicker(int y, int m, int d) {
			Message msg = mHandler.obtainMessage(SHOWDATE, y, m,
					String.valueOf(d));
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void RefreshView() {
			Message msg = mHandler.obtainMessage(REFRESH, 0, 0, "");
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void SetUserID(String userid) {
			SharedPreferences.Editor editor = refer.edit();
			editor.putString("USERID", userid);
			Message msg = mHandler.obtainMessage(SETUSERID, 0, 0, userid);
			mHandler.sendMessage(msg);
			editor.commit();
		}

		@JavascriptInterface
		public String GetUserID() {
			return refer.getString("USERID", "");
		}

		@JavascriptInterface
		public String GetPhoneNumber() {
			String Number = "";
			if (refer.contains("PHONE")) {
				Number = refer.getString("PHONE", "");
			}
			return Number;
		}

		@JavascriptInterface
		public void openImage(String img) {
			String siteroot = refer.getString("siteroot", "");
			if (!img.contains(siteroot)) {
				img = siteroot + img;
			}
			System.out.println("点击图片URL:" + img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(_context, ShowWebImageActivity.class);
			_context.startActivity(intent);
			Toast.makeText(context, "请稍后,图片正在打开...", Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void GetAlert(String strText, String flag) {
			if (flag.toUpperCase(Locale.US).equals("LONG")) {
				Toast.makeText(context, strText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, strText, Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public String GetVersionType() {
			return refer.getString("USERTYPE", "");
		}

		@JavascriptInterface
		public void SetVersionType() {
			SharedPreferences.Editor editor = refer.edit();
			editor.putString("USERTYPE", "user");
			editor.commit();
		}

		@JavascriptInterface
		public void SetVersionTypeOther() {
			SharedPreferences.Editor editor = refer.edit();
			editor.putString("USERTYPE", "other");
			editor.commit();
		}

		@JavascriptInterface
		public String GetScreenSize() {
			int width = mainWeb.getWidth();
			int height = mainWeb.getHeight();
			return String.valueOf(width) + "," + String.valueOf(height);
		}

		@JavascriptInterface
		public void PayByAli(String targetAccount, float amount,
				String orderNumber, String subject, String body) {
			try {
				Log.i("ExternalPartner", "onItemClick");
				String info = getNewOrderInfo(targetAccount, orderNumber,
						subject, body, String.valueOf(amount));
				String sign = Rsa.sign(info, "");
				sign = URLEncoder.encode(sign);
				info += "&sign=\"" + sign + "\"&" + getSignType();

				Log.i("ExternalPartner", "start pay");
				Log.i(TAG, "info = " + info);

				final String orderInfo = info;
				new Thread() {
					public void run() {
						AliPay alipay = new AliPay(BaseActivity.this, mHandler);

						String result = alipay.pay(orderInfo);

						Log.i(TAG, "result = " + result);
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(BaseActivity.this, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void SharePageToWX(String url, String Title,
				String description, boolean ShareToTimeline) {
			if (api.openWXApp()) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = Title;
				msg.description = description;
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = ShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				Toast.makeText(BaseActivity.this, "正在跳转微信分享...",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseActivity.this, "尚未安装微信",
						Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void ShareToWX(String text, String imageUrl,
				boolean ShareToTimeline) {
			if (api.openWXApp()) {
				if (imageUrl.equals("")) {
					WXTextObject textObj = new WXTextObject();
					textObj.text = text;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = text;
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text");
					req.message = msg;
					req.scene = ShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline
							: SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					Toast.makeText(BaseActivity.this, "正在跳转微信分享...",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						WXImageObject imgObj = new WXImageObject();
						imgObj.imageUrl = imageUrl;
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						Bitmap bmp = BitmapFactory
								.decodeStream(new URL(imageUrl).openStream());
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
								THUMB_SIZE, THUMB_SIZE, true);
						bmp.recycle();
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
						msg.title = text;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						req.scene = ShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline
								: SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						Toast.makeText(BaseActivity.this, "正在跳转微信分享...",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(BaseActivity.this, "尚未安装微信",
						Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void RegisterPush(final int[] codes) {
			try {
				PushListener.SetFilterCodes(codes);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public String GetLocation() {
			System.out.println("发送定位结果," + latitude + "," + longitude);
			return ("1," + latitude + "," + longitude);

		}

	}

	/**
	 * Makes a request id from the type plus the current time in milliseconds, e.g. "img" followed
	 * by the millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public class JavascriptWirelessInterface {
		@JavascriptInterface
		public void openWirelessSetting() {
			setNetwork();
		}
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Joins key="value" pairs with &, giving partner=""&out_trade_no="..." and so on. The notify
	 * and return URLs are built from R.string.SiteRoot and URL-encoded because they sit inside the
	 * signed string.
	 */
	private String getNewOrderInfo(String targetAccount, String orderNumber,
			String subject, String body, String price) {
		String siteRoot = getString(R.string.SiteRoot);
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("");
		sb.append("\"&out_trade_no=\"");
		sb.append(orderNumber);
		sb.append("\"&subject=\"");
		sb.append(subject);
		sb.append("\"&body=\"");
		sb.append(body);
		sb.append("\"&total_fee=\"");
		sb.append(price);
		sb.append("\"&notify_url=\"");
		// 网址需要做URL编码
		sb.append(URLEncoder.encode(siteRoot + "Ali/notify.aspx"));

		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode(siteRoot + "Ali/return.aspx"));

		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		if (targetAccount == "") {
			sb.append("");
		} else {
			sb.append(targetAccount);
		}
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return sb.toString();
	}

	public void ShowLoading() {
		imgLoading.setVisibility(View.VISIBLE);
		loading.start();
	}

	public void HideLoading() {
		imgLoading.setVisibility(View.INVISIBLE);
		loading.stop();
	}

	/**
	 * Keeps the static latitude and longitude current; a null fix leaves the last values in place.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// 界面启动
	@Override
	protected void onStart() {
		super.onStart();
		amShowing = true;
	}

	// 启动系统裁剪
	private void startPhotoZoom(Uri uri) {
		int w = 600;
		int h = 600;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("return-data", false);
		// 去除人脸识别
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("output", imageUri);
		intent.putExtra("outputFormat", "JPEG");

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@SuppressWarnings("unused")
	private void SaveCropImage(Intent data) {
		Bitmap photo = null;
		Bundle extras = data.getExtras();
		photo = extras.getParcelable("data");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();
		File f = new File(imageUri.getPath());
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			fos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Saves a scaled copy as "small_" plus the original name in the album folder at JPEG quality
	 * 40; a null path only shows a toast.
	 */
	private void SaveCropImage(String mCurrentPhotoPath) {
		Bitmap bm = null;
		if (mCurrentPhotoPath != null) {
			try {
				File f = new File(mCurrentPhotoPath);
				bm = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				FileOutputStream fos = new FileOutputStream(new File(
						PictureUtil.getAlbumDir(), "small_" + f.getName()));
				bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
				Toast.makeText(this, "OK", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.e(TAG, "error", e);
			}
		} else {
			Toast.makeText(this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		mLocationClient.stop();
		// 判断是否需清理缓存
		String _cachedate = refer.getString("cachedate",
				df.format(new Date()));
		checkIsHaveCache(_cachedate);
		super.onDestroy();
	}

	/**
	 * BIND_AUTO_CREATE starts PushService if needed; pushConn receives the binder.
	 */
	protected void bindService() {
		Intent intent = new Intent(this, PushService.class);
		bindService(intent, pushConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * On connect, it sends the stored user id and registers PushListener. On disconnect, it
	 * unregisters it; RemoteExceptions are only printed.
	 */
	ServiceConnection pushConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			String userid = refer.getString("USERID", "");
			pushService = IPushService.Stub.asInterface(service);
			try {
				pushService.SetUserID(userid);
				pushService.registerCallback(PushListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				pushService.unregisterCallback(PushListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Created in InitUI, so InitUI has to run before bindService connects, or a null callback is
	 * registered.
	 */
	private ICallBack PushListener;

	private class MainWebViewClient extends WebViewClient {
		/**
		 * Set on a load error so that onPageFinished, which also fires when the placeholder page
		 * loads, does not make the WebView visible again.
		 */
		boolean isInErrorState = false;

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, final String failingUrl) {
			isInErrorState = true;
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.setText("内容加载失败,点击重新加载");
			mainWeb.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8",
					null);
			mainWeb.setVisibility(View.GONE);
			mEmptyViewIndicator.setImageResource(R.drawable.p101);
			mEmptyViewIndicator.setVisibility(View.VISIBLE);
			mEmptyView.setOnClickListener(new View.OnClickListener() {
				// A retry checks the network first. If it is up, it hides the error views, clears
				// history and reloads the failed URL through LOADPAGE; otherwise it only shows a
				// toast.
				@Override
				public void onClick(View v) {
					isInErrorState = false;
					boolean isConnect=NetHelper.checkNetWorkStatus(context);
					if (isConnect) {
						Toast.makeText(BaseActivity.this, "请稍后,正在加载",
								Toast.LENGTH_LONG).show();
						mEmptyView.setVisibility(View.GONE);
						mEmptyViewIndicator.setVisibility(View.GONE);
						mainWeb.clearHistory();
						Message msg = mHandler.obtainMessage(LOADPAGE, 1, 1,
								failingUrl);
						mHandler.sendMessage(msg);
					} else {
						Toast toast = Toast.makeText(BaseActivity.this, "加载失败,请检查网络设置",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Message msg = mHandler.obtainMessage(HIDELOADING, 1, 1, url);
			mHandler.sendMessage(msg);
			if (mainWeb.getVisibility() == View.GONE && !isInErrorState) {
				mainWeb.setVisibility(View.VISIBLE);
			}
			// Replays the push from the launching intent once, on the first finished page, then
			// clears it.
			if(!initCode.equals("")){
				int code = Integer.parseInt(initCode);
				Message msgInit = mHandler.obtainMessage(SHOWPUSH, code, 1,
						initMsg);
				mHandler.sendMessage(msgInit);
				initCode = "";
				initMsg = "";
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (checkUrl.equals("") || !checkUrl.equals(url)) {
				checkUrl = url;
				System.out.println("url：" + url);
				if (url.indexOf("CLOSEWINDOW") > -1) {
					Message msg = mHandler.obtainMessage(CLOSEWINDOW, 1, 1,
							url);
					mHandler.sendMessage(msg);
				}else if (url.indexOf("REFRESH") > -1) {
					// Cleared so the same refresh, photo or audio link works again on the next
					// click.
					checkUrl = "";
					Message msg = mHandler.obtainMessage(REFRESH, 1, 1, url);
					mHandler.sendMessage(msg);
				}
				// 在当前窗口打开
				else if (url.indexOf("SELFWIN") > -1) {
					System.out.println("SELFWIN");
					view.loadUrl(url);
				}
				// 拍照上传
				else if (url.indexOf("Photos") > -1) {
					checkUrl = "";
					actionUrl = url;
					// 定义图片存放的路径
					File imageStorageDir = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							"Cheguanjia");
					if (!imageStorageDir.exists()) {
						imageStorageDir.mkdirs();
					}
					// The picture goes into a "Cheguanjia" folder under public Pictures as IMG_
					// plus the current milliseconds plus ".jpg".
					File file = new File(imageStorageDir + File.separator
							+ "IMG_"
							+ String.valueOf(System.currentTimeMillis())
							+ ".jpg");
					imageUri = Uri.fromFile(file);
					final Intent captureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// A chooser for picking an image, with the camera added as an extra choice;
					// both return under PHOTO_REQUEST_GALLERY.
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					Intent chooserIntent = Intent.createChooser(i, "拍照或者选择照片");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							new Parcelable[] { captureIntent });
					startActivityForResult(chooserIntent,
							PHOTO_REQUEST_GALLERY);
				}
				// 录音上传
				else if (url.indexOf("Audio") > -1) {
					checkUrl = "";
					actionUrl = url;
					// Uploads the last recording from mFileName to the clicked link right away, on
					// a new thread.
					File file = new File(mFileName);
					final Uri fileUri = Uri.fromFile(file);
					new Thread(new Runnable() {
						public void run() {
							uploadFile(fileUri.getPath(), actionUrl,
									refer.getString("USERID", ""));
						}
					}).start();
				}
				// 普通链接
				else {
					if (url.indexOf("Alipay/Return?out_trade_no") > -1) {
						aiPayReturn++;
						System.out.println("------------" + aiPayReturn
								+ "------------");
					}
					// The first return link (count 1) still opens a SubActivity; the second makes
					// the count 2, which resets it to 0 and opens nothing.
					if (aiPayReturn > 1) {
						System.out
								.println("------&&&&&&&&&-----" + aiPayReturn
										+ "------&&&&&&&&&------");
						aiPayReturn = 0;
						System.out
								.println("------&&&&&&&&&-----aiPayReturn设置为0------&&&&&&&&&------");
					} else {
						System.out.println("------********-----" + aiPayReturn
								+ "------*****------");
						// Ordinary links open in SubActivity with NEW_TASK and CLEAR_TOP. Links
						// containing alipay.com also finish this activity.
						Intent i = new Intent(BaseActivity.this,
								SubActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("URL", url);
						if (url.indexOf("alipay.com") > -1) {
							finish();
						}
						startActivity(i);
					}
				}
			}
			return true;
		}
	}

}
