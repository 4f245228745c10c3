/*
 * Holds app-wide constants: the web host and version-check URLs, folders under external storage
 * for downloads and images, integer ids for activities, and a builder for JavaScript that writes a
 * no-network page.
 */
package com.vallevan.jht.util;

import android.os.Environment;

public class Consts {
	public static final String WEB_URL = "http://app-host.example";
	public static final String GETVERSION_URL = "http://app-host.example/apk/version";
	/**
	 * Computed once, when Consts is first loaded, from the external storage root at that moment.
	 */
	public static final String SAVE_DOWN_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/JHT/DOWNLOAD";// app更新下载路径
	public static final String SAVE_REAL_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/JHT/DCIM";// 图片路径

	// activityId
	public static final int IMAGE_ACTIVITY = 0;// 图片上传ActivityId
	public static final int EPOST_ACTIVITY = 1;// ePost支付
	public static final int DEVICE_ACTIVITY = 2;// 设备使用状态

	/**
	 * 网络不可用js
	 * @return
	 */
	public static String noNetJs() {
		// The HTML uses only double quotes, so it can sit inside the single-quoted argument of
		// document.write; a single quote in it would end that string.
		String js = "<!DOCTYPE html><html lang=\"en\"><body style=\"background-color:#F8F8FF\">"
				+"<h1 style=\"text-align: center;margin: 120px 0 0 0;font-size: 15px;color: #cc0000\">网络不可用</h1>"
				+ "<h4 style=\"text-align: center;margin: auto;font-size: 25px\">请开启您的网络连接</h4>"
				+ "<h4 style=\"text-align: center;margin: auto;font-size: 12px;color: #F4A460\">(网络可用后请点击右上角菜单进行刷新)</h4></body></html>";
		return "document.write('"+ js +"')";
	}
}
