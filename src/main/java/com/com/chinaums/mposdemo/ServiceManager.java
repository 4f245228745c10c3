/*
 * Keeps one process-wide holder for the card-terminal service proxy, plus several order and
 * authorization identifiers that other screens store and read back. bindMposService picks the
 * service package from a stored device-type flag and binds through a connection callback. That
 * callback fills mUmsMposService when binding completes and clears it on disconnect, so callers
 * must check it for null before each use. unbindMposService has to receive the same connection
 * object that was bound, which is the single mConnection field.
 */
package com.com.chinaums.mposdemo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chinaums.mpos.service.IUmsMposService;

public class ServiceManager {
	private static ServiceManager instance;
	/**
	 * Public and null until onServiceConnected runs, and reset to null on disconnect.
	 */
	public IUmsMposService mUmsMposService;

	// 原交易单号
	private String finMerOrderId;
	private String merOrderId;

	// 预授权原交易单号
	private String preAuthFinOrderId;
	// 授权码
	private String authNo;

	public String getFinAuthNo() {
		return finAuthNo;
	}

	public void setFinAuthNo(String finAuthNo) {
		this.finAuthNo = finAuthNo;
	}

	private String finAuthNo;

	public String getFinMerOrderId() {
		return finMerOrderId;
	}

	public void setFinMerOrderId(String finMerOrderId) {
		this.finMerOrderId = finMerOrderId;
	}

	public String getMerOrderId() {
		return merOrderId;
	}

	public void setMerOrderId(String merOrderId) {
		this.merOrderId = merOrderId;
	}

	public String getPreAuthFinOrderId() {
		return preAuthFinOrderId;
	}

	public void setPreAuthFinOrderId(String preAuthFinOrderId) {
		this.preAuthFinOrderId = preAuthFinOrderId;
	}

	public String getAuthNo() {
		return authNo;
	}

	public void setAuthNo(String authNo) {
		this.authNo = authNo;
	}

	/**
	 * Creates the single instance on first use; synchronized so two threads calling for the first
	 * time at once still get the same object.
	 */
	public static synchronized ServiceManager getInstance() {
		if (instance == null)
			instance = new ServiceManager();
		return instance;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderId() {
		return instance.orderID;
	}

	private String orderID;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in the typed proxy; this runs asynchronously, some time after
			// bindService has returned.
			mUmsMposService = IUmsMposService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mUmsMposService = null;
		}
	};

	public void bindMposService(Context context) {
		Intent intent = new Intent();
		// A missing preference counts as phone (default true), which selects the first package;
		// false selects the pad package.
		boolean isMpos = context.getSharedPreferences("deviceType", Context.MODE_PRIVATE)
				.getBoolean("isPhone", true);
		String servicePkgname = isMpos ? "com.chinaums.mposplugin"
				: "com.chinaums.mpospluginpad";
		intent.setClassName(servicePkgname, "com.chinaums.mpos.service.MposService");
		// BIND_AUTO_CREATE starts the service if it is not running; the proxy arrives later
		// through mConnection, not from this call.
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindMposService(Context context) {
		context.unbindService(mConnection);
	}
}
