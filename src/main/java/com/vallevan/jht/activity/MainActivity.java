/*
 * Hosts the web app in a WebView and bridges it to native screens. Page scripts reach Java through
 * the JavaScriptObject registered as MyObj. Native results go back to the page by loading
 * javascript: URLs. The WebView tag records what is shown, 0 for the offline script and 1 for the
 * remote site, and the refresh menu uses it to choose between loading and reloading. An update
 * check runs at start when the network is up and again on demand from the version menu.
 */
package com.vallevan.jht.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.vallevan.jht.R;
import com.vallevan.jht.model.EPostPayObject;
import com.vallevan.jht.model.JavaScriptObject;
import com.vallevan.jht.model.UpdateObject;
import com.vallevan.jht.model.UploadResult;
import com.vallevan.jht.util.Consts;
import com.vallevan.jht.util.HTTPUtil;
import com.vallevan.jht.util.Logger;
import com.vallevan.jht.util.NetCheck;
import com.vallevan.jht.util.OnHttpListener;
import com.vallevan.jht.view.UpdateManager;

/**
 * 主菜单界面
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {

	private WebView webView;
	private ImageButton btnBack;
	private ImageButton btnMore;
	private ProgressBar mProgress;
	private Logger logger = Logger.getLogger(MainActivity.class);
	private Button nav_main_title;
	/**
	 * Built with this activity during field initialization; it supplies the installed version and
	 * shows the update prompts.
	 */
	UpdateManager manager = new UpdateManager(this);
	private HTTPUtil httpUtil;
	/**
	 * False for the startup check, so an up-to-date result stays silent; the version menu sets it
	 * true and nothing resets it.
	 */
	private boolean showVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		logger.debug("*************************宽**************************screenWidth:"
				+ screenWidth);
		logger.debug("*************************高**************************screenHeigh:"
				+ screenHeigh);
		logger.debug("************************当前线程**************************:"
				+ Thread.currentThread().getName());
		initView();

	}

	/**
	 * Fetches the remote version record and compares its version number with the installed one;
	 * the HTTP client is created once and reused by later checks.
	 */
	private void checkUpdate() {
		if (httpUtil == null) {
			httpUtil = new HTTPUtil();
		}

		httpUtil.doGet("http://app.example/apk/version", null, null, 0);
		httpUtil.setHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);
				logger.debug("----------------statusCode : " + statusCode);
				logger.debug("----------------responseBody : " + responseBody);
				// Responses other than 200 fall through with no feedback to the user.
				if (statusCode == 200) {
					UpdateObject updateObject = JSON.parseObject(responseBody,
							UpdateObject.class);
					int version = manager.getVersionCode(MainActivity.this);
					logger.debug("----------------本地软件版本号为:" + version);

					// Example: installed 5 and remote 6 lead to a prompt, where isMust of 1 takes
					// the forced path and any other value the optional one; an equal or higher
					// local version counts as current.
					if (version < updateObject.getVersion()) {
						if (1 == updateObject.getIsMust()) {
							manager.mustUpdate(updateObject);
						} else {
							manager.Update(updateObject);
						}
					} else {
						if (showVersion) {
							Toast.makeText(
									MainActivity.this,
									"当前版本"
											+ manager
													.getVersionName(MainActivity.this)
											+ " 为最新版本", Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody,
					String error) {
				super.onFailure(statusCode, responseBody, error);
				logger.error("***************************请求错误:" + error);
				logger.error("***************************请求错误体:" + responseBody);
				logger.error("***************************请求错误状态码:" + statusCode);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize, int count) {
				super.onProgress(bytesWritten, totalSize, count);
			}

		});
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {

		webView = findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes the JavaScriptObject to page scripts as the global MyObj, which works only
		// because JavaScript is enabled on the line above.
		webView.addJavascriptInterface(new JavaScriptObject(MainActivity.this),
				"MyObj");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			// Replaces the browser alert with a native dialog that cannot be cancelled.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext())
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定", null);

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						Log.v("onJsAlert", "keyCode==" + keyCode + "event="
								+ event);
						return false;
					}
				});

				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				// Confirms right away, so the page script resumes without waiting for the user to
				// close the dialog.
				result.confirm();
				return true;
			}
		});

		// 判断网络是否可用
		boolean isNetwork = NetCheck.isNetworkAvailable(this);
		// Offline start shows the built-in script page with tag 0; online start checks for updates
		// and loads the site with tag 1.
		if (!isNetwork) {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
			webView.loadUrl("javascript:" + Consts.noNetJs());
			webView.setTag(0);
		} else {
			checkUpdate();
			webView.loadUrl("http://app.example");
			webView.setTag(1);
		}
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new BtnClick());

		btnMore = findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new BtnClick());

		nav_main_title = findViewById(R.id.nav_main_title);

	}

	/*
	 * 图片上传通道
	 */
	public void goToImageActivity(String uploadUrl, String uploadTitle,
			String uploadType, String startType) {
		Intent it = new Intent(MainActivity.this, ImageActivity.class);
		it.putExtra(getString(R.string.uploadUrl), uploadUrl);
		it.putExtra(getString(R.string.uploadTitle), uploadTitle);
		it.putExtra(getString(R.string.uploadType), uploadType);
		it.putExtra(getString(R.string.startType), startType);
		startActivityForResult(it, Consts.IMAGE_ACTIVITY);
	}

	/**
	 * Can be called from any thread: the title travels as a message to myHandler, so the view is
	 * changed on the thread that owns it.
	 */
	public void setTitle(String title) {
		Log.d("tag", "************************当前线程**************************:"
				+ Thread.currentThread().getName());

		Message msg = new Message();
		msg.what = 0;
		Bundle data = new Bundle();
		data.putString("title", title);
		msg.setData(data);
		myHandler.sendMessage(msg);

	}

	/**
	 * Made by the no-argument constructor while the activity is being built, so it is tied to the
	 * main thread's looper.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.d("tag",
						"************************当前线程**************************:"
								+ Thread.currentThread().getName());
				// Only message code 0 is handled; any other code is ignored.
				String title = msg.getData().get("title").toString();
				nav_main_title.setText(title);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 支付调转通道
	 */
	public void goToPayActivity(EPostPayObject ePost) {
		// The pay object is not passed on; the payment screen opens with no extras.
		Intent it = new Intent(MainActivity.this, EPostActivity.class);
		startActivityForResult(it, Consts.EPOST_ACTIVITY);
	}

	private void goToDeviceActivity() {
		Intent it = new Intent(MainActivity.this, DeviceActivity.class);
		startActivityForResult(it, Consts.DEVICE_ACTIVITY);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			Toast.makeText(this, "刷新", Toast.LENGTH_SHORT).show();
			boolean isNetwork = NetCheck.isNetworkAvailable(this);
			if (!isNetwork) {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
				// setTag(0) boxes through Integer.valueOf, whose cached small values make this
				// identity check match; the offline page is loaded only if it is not already
				// showing.
				if (Integer.valueOf(0) != webView.getTag()) {
					webView.loadUrl("javascript:" + Consts.noNetJs());
					webView.setTag(0);
				}
			} else {
				// Online, the offline page is replaced by the site and the site itself is
				// reloaded; a tag of neither value does nothing.
				if (Integer.valueOf(0) == webView.getTag()) {
					webView.loadUrl("http://app.example");
					webView.setTag(1);
				} else if (Integer.valueOf(1) == webView.getTag()) {
					webView.reload();
					webView.setTag(1);
				}
			}
			break;
		case R.id.menu_version:
			boolean isNetwork2 = NetCheck.isNetworkAvailable(this);
			if (!isNetwork2) {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
			} else {
				showVersion = true;
				checkUpdate();
			}
			break;
		case R.id.menu_blue_tooth:

			goToDeviceActivity();
			break;
		default:
			break;
		}

		// Every item, handled here or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	// 转义后放入 JS 字符串字面量
	private static String jsEscape(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A child closed without a result intent returns null here, and nothing can be read then.
		if (intent == null) {
			return;
		}
		switch (requestCode) {
		case Consts.IMAGE_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// 得到图片路径
				Bundle extras = intent.getExtras();
				String RS = extras.getString(getString(R.string.IMAGE_UPLOAD));
				String type = extras.getString(getString(R.string.uploadType));
				UploadResult ur = JSON.parseObject(RS, UploadResult.class);
				// Calls the page function uploadUrls with four string arguments, type, path, url
				// and success flag, each escaped to sit inside a double-quoted literal.
				webView.loadUrl("javascript:uploadUrls(\"" + jsEscape(type) + "\",\""
						+ jsEscape(ur.getPath()) + "\",\"" + jsEscape(ur.getUrl()) + "\",\""
						+ jsEscape(ur.getSuccess()) + "\")");
			}
			break;
		case Consts.EPOST_ACTIVITY:
			// 支付回调
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();
				String RS = extras.getString(getString(R.string.EPOST_PAY));
				logger.debug("支付返回>>>>>>>>>>>>>>>>>>>>>" + RS);
			}
			break;
		case Consts.DEVICE_ACTIVITY:
			// 设备回调
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();
				// The device screen replies under the payment key, so the same key is read here.
				String RS = extras.getString(getString(R.string.EPOST_PAY));
				logger.debug("设备返回>>>>>>>>>>>>>>>>>>>>>" + RS);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Back steps through the WebView history; more opens the options menu from code.
	 */
	private class BtnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				webView.goBack();
				break;
			case R.id.btn_more:
				openOptionsMenu();
				break;
			default:
				break;
			}

		}
	}

}
