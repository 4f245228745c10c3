/*
 * Screen that sends the merchant and terminal identifiers typed by the user to the bound terminal
 * service as a device setup request, then shows the reply. When no proxy exists yet, a press only
 * starts binding through the shared ServiceManager. Binding completes asynchronously, so the setup
 * request itself goes out only on a later press. The back button returns a fixed placeholder
 * result to the caller under the same key the payment screen uses.
 */
package com.vallevan.jht.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.chinaums.mposdemo.view.ClearEditText;
import com.com.chinaums.mposdemo.Common;
import com.com.chinaums.mposdemo.ServiceManager;
import com.vallevan.jht.R;

public class DeviceActivity extends Activity {

	private ImageButton goBackImageBtn;
	private ClearEditText mCETBillMID;
	private ClearEditText mCETBillTID;
	private Button btn_device_connection;
	private TextView tv_callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		initView();
	}

	private void initView() {
		goBackImageBtn = findViewById(R.id.btn_goback);
		goBackImageBtn.setOnClickListener(new Click());
		btn_device_connection = findViewById(R.id.btn_device_connection);
		btn_device_connection.setOnClickListener(new Click());

		mCETBillMID = findViewById(R.id.billsMID);
		mCETBillTID = findViewById(R.id.billsTID);
		tv_callback = findViewById(R.id.tv_callback);

	}

	/**
	 * One listener class serves both buttons and dispatches on the view id.
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_device_connection:
				setupDevice();
				break;
			case R.id.btn_goback:
				Intent it = new Intent(DeviceActivity.this, MainActivity.class);
				// Fixed reply text; the caller only logs it.
				String passString = "{code:0,data:'no result'}";
				it.putExtra(getString(R.string.EPOST_PAY), passString);
				DeviceActivity.this.setResult(RESULT_OK, it);
				DeviceActivity.this.finish();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 设置设备
	 */
	public void setupDevice() {
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", mCETBillMID.getText().toString());
		bundle.putString("billsTID", mCETBillTID.getText().toString());
		try {
			// Null means not yet bound or disconnected; this press then only starts binding and
			// sends no request.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMposService(
						getApplicationContext());
			} else {
				// The reply comes back through the listener, not as a return value; a
				// RemoteException here shows the failure text instead.
				ServiceManager.getInstance().mUmsMposService.setDevice(bundle,
						new SetupDeviceResultListener());
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			tv_callback.setText(getResources().getString(R.string.device_bind_fail));
		}
	}

	/**
	 * Binder stub whose callback runs on a binder thread, hence the hop to the UI thread before
	 * any view is touched.
	 */
	class SetupDeviceResultListener extends IUmsMposResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			DeviceActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String strResult = Common.printBundle(result);
					String resultStatus = result.getString("resultStatus");
					// Only an exact "success" status counts; any other value or a missing key
					// shows the failure text followed by the dumped bundle.
					if ("success".equals(resultStatus)) {
						tv_callback.setText(strResult);
					} else {
						tv_callback.setText(getResources().getString(
								R.string.device_bind_fail)
								+ "\n" + strResult);

					}
				}
			});
		}
	}
}
