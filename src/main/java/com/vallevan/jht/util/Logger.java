/*
 * Thin wrapper over android.util.Log; getLogger makes a new instance on each call, and debug and
 * error go to Log.d and Log.e.
 */
package com.vallevan.jht.util;

import android.util.Log;

/**
 * 日志, 以类名为标签
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}
}
