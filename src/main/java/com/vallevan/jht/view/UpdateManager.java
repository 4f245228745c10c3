/*
 * Prompts for an update from a server version answer and, once the user confirms, downloads the
 * APK and opens the installer. Update and mustUpdate both build their dialog through ask, whose
 * confirm button calls downLoad. The HTTPUtil listener then moves the progress bar, starts an
 * ACTION_VIEW intent for the saved file on success, or shows a toast on failure.
 */
package com.vallevan.jht.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.widget.Toast;

import com.vallevan.jht.model.UpdateObject;
import com.vallevan.jht.util.Consts;
import com.vallevan.jht.util.HTTPUtil;
import com.vallevan.jht.util.OnHttpListener;

import java.io.File;

/**
 * 版本更新
 */
public class UpdateManager {
	/**
	 * Android package MIME type, used both as the accepted content type of the download and as the
	 * installer intent's type.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	private PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 提示更新, 可以取消
	 */
	public void Update(UpdateObject updateObject) {
		// A negative button with a null listener simply dismisses the dialog.
		ask(updateObject, "发现新版本, 是否更新?")
				.setNegativeButton("以后再说", null).show();
	}

	/**
	 * 强制更新, 不能取消
	 */
	public void mustUpdate(UpdateObject updateObject) {
		// The dialog is not cancelable and has no negative button, so the back key and outside
		// taps leave it showing and confirming is the only way out.
		ask(updateObject, "发现新版本, 请更新后使用").setCancelable(false).show();
	}

	private AlertDialog.Builder ask(final UpdateObject updateObject,
			String message) {
		return new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoad(updateObject);
					}
				});
	}

	private void downLoad(UpdateObject updateObject) {
		File dir = new File(Consts.SAVE_DOWN_PATH);
		dir.mkdirs();
		// The file name is fixed, so each download replaces the previous APK.
		final File apk = new File(dir, "JHT.apk");
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle("正在下载");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		progress.show();
		new HTTPUtil(context, new OnHttpListener() {
			@Override
			public void onProgress(int bytesWritten, int totalSize, int count) {
				// The bar's default maximum is 100, so count is shown as a percentage.
				progress.setProgress(count);
			}

			@Override
			public void onSuccess(int statusCode, String responseBody) {
				progress.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
				// Needed because context need not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, String responseBody,
					String error) {
				progress.dismiss();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}).downLoad(updateObject.getUrl(), null, new String[] { APK_TYPE },
				apk.getPath());
	}
}
