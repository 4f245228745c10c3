/*
 * Stand-in for the card-reader plugin (a device: package com.chinaums.mposplugin, service
 * com.chinaums.mpos.service.MposService). Its setDevice answers from its input alone:
 * success with both numbers when billsMID and billsTID are given, else fail saying which is missing.
 */
package phone;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.chinaums.mpos.service.IUmsMposService;

public class MposPlugin extends IUmsMposService.Stub {

	@Override
	public void setDevice(Bundle param, IUmsMposResultListener listener) throws RemoteException {
		Bundle result = new Bundle();
		String mid = param.getString("billsMID");
		String tid = param.getString("billsTID");
		if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(tid)) {
			result.putString("resultStatus", "fail");
			result.putString("resultInfo", (TextUtils.isEmpty(mid) ? "billsMID" : "billsTID") + " is missing");
		} else {
			result.putString("resultStatus", "success");
			result.putString("billsMID", mid);
			result.putString("billsTID", tid);
		}
		listener.umsServiceResult(result);
	}
}
