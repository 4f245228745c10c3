/*
 * Turns each Bundle entry into a "key: value" line, and an empty bundle yields an empty string.
 */
package com.com.chinaums.mposdemo;

import android.os.Bundle;

public class Common {

	/**
	 * 每行一个键值
	 */
	public static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append(key).append(": ").append(bundle.get(key)).append("\n");
		}
		return sb.toString();
	}
}
