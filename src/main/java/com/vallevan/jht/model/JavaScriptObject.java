/*
 * Object handed to page JavaScript. Each annotated method forwards a page call to the MainActivity
 * given at construction, to open image upload, set the title or open payment, or else writes the
 * page's message to the log.
 */
package com.vallevan.jht.model;

import android.webkit.JavascriptInterface;

import com.vallevan.jht.activity.MainActivity;
import com.vallevan.jht.util.Logger;

/**
 *
 * JavaScript调用函数与Android函数对应
 *
 */
public class JavaScriptObject {
	Logger logger = Logger.getLogger(JavaScriptObject.class);
	/**
	 * Fixed at construction; every call from the page is forwarded to this activity.
	 */
	private MainActivity mainActivity;

	public JavaScriptObject(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/**
	 * 与JS交互调用的上传方法
	 */
	@JavascriptInterface
	public void uploadFromAndroid(String uploadUrl, String title, String type, String startType) {
		logger.debug("接收到JS调用:" + uploadUrl);
		mainActivity.goToImageActivity(uploadUrl, title, type, startType);
	}
	
	/**
	 * 与JS交互更新标题的方法
	 * @param title
	 */
	@JavascriptInterface
	public void updateAndroidTitle(String title) {
		mainActivity.setTitle(title);
	}
	
	/**
	 * 与JS交互调用的支付方法
	 */
	@JavascriptInterface
	public void ePost() {
		logger.debug("支付JS调用");
		// The page passes no data for payment, so the pay activity is opened with a null argument.
		mainActivity.goToPayActivity(null);
	}

	@JavascriptInterface
	public void printJSLogs(String msg) {
		// Lets page scripts write into the app log through this class's logger.
		logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>javaScript 日志>>>>>>>>>>>>>>>>>>>>>>>>>>>"+msg);
	}
}
