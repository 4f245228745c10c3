/*
 * Walks through the card-reader binding screen, opened from menu_blue_tooth. It reports a failure
 * naming billsTID while only billsMID is filled, and succeeds once both numbers are typed. On
 * going back, MainActivity logs the device's 'no result' answer.
 */
package com.vallevan.jht;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.vallevan.jht.activity.DeviceActivity;
import com.vallevan.jht.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private final Phone phone = new Phone();

	@Test
	public void setsUpTheCardReaderThroughThePlugin() throws Exception {
		phone.open();
		phone.command("menu menu_blue_tooth");
		assertTrue(phone.top() instanceof DeviceActivity);
		// Only billsMID is filled first, so the bind reply must name billsTID as the missing one.
		phone.command("type billsMID 898340149000005");
		phone.command("tap btn_device_connection");
		phone.command("tap btn_device_connection");
		String answer = ((TextView) phone.view("tv_callback")).getText().toString();
		// The plugin's answer follows the failure heading, one key per line.
		assertTrue(answer, answer.startsWith("设备绑定失败\n") && answer.contains("resultInfo: billsTID is missing"));

		phone.command("type billsTID 10002911");
		phone.command("tap btn_device_connection");
		answer = ((TextView) phone.view("tv_callback")).getText().toString();
		assertTrue(answer, answer.contains("resultStatus: success") && answer.contains("billsMID: 898340149000005")
				&& answer.contains("billsTID: 10002911") && !answer.contains("设备绑定失败"));

		phone.command("tap btn_goback");
		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(MainActivityTest.logged("设备返回>>>>>>>>>>>>>>>>>>>>>{code:0,data:'no result'}"));
	}
}
