/*
 * Checks MainActivity's WebView shell: the start page and JavaScript bridge, the no-network page
 * and refresh, the title, log, ePost and alert calls from the page, and the title-bar buttons.
 */
package com.vallevan.jht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.vallevan.jht.activity.EPostActivity;
import com.vallevan.jht.activity.MainActivity;
import com.vallevan.jht.model.JavaScriptObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Phone phone = new Phone();

	/**
	 * True when any captured log message contains text; DeviceTest uses it too.
	 */
	static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	/**
	 * The last URL loaded into the WebView, javascript: URLs included.
	 */
	private String url() {
		return shadowOf(phone.webView()).getLastLoadedUrl();
	}

	@Before
	public void open() throws Exception {
		phone.open();
	}

	@Test
	public void opensTheWebAppWithTheBridge() {
		assertEquals("http://app.example", url());
		assertTrue(phone.webView().getSettings().getJavaScriptEnabled());
		assertEquals("utf-8", phone.webView().getSettings().getDefaultTextEncodingName());
		assertTrue(shadowOf(phone.webView()).getJavascriptInterface("MyObj") instanceof JavaScriptObject);
	}

	@Test
	public void withoutNetworkShowsTheNoNetworkPageUntilRefreshed() throws Exception {
		// The network is switched off before a restart so that MainActivity's startup finds none.
		phone.command("net off");
		phone.command("restart");
		assertTrue(ShadowToast.showedToast("网络不可用"));
		// The no-network page is written in through a javascript: URL rather than loaded from a
		// server.
		assertTrue(url().startsWith("javascript:document.write("));
		phone.command("net on");
		phone.command("menu menu_refresh");
		assertEquals("http://app.example", url());
	}

	@Test
	public void refreshReloadsOrShowsTheNoNetworkPage() throws Exception {
		phone.command("menu menu_refresh");
		// With the network on, refresh reloads the current page instead of loading a URL.
		assertEquals(1, shadowOf(phone.webView()).getReloadInvocations());
		phone.command("net off");
		phone.command("menu menu_refresh");
		assertTrue(url().startsWith("javascript:document.write("));
	}

	@Test
	public void pageSetsTheTitle() throws Exception {
		phone.command("js updateAndroidTitle 订单");
		assertEquals("订单", ((TextView) phone.view("nav_main_title")).getText().toString());
	}

	@Test
	public void pageLogs() throws Exception {
		// printJSLogs is called on the MyObj bridge the way the page would call it.
		phone.command("js printJSLogs hi");
		assertTrue(logged("javaScript 日志>>>>>>>>>>>>>>>>>>>>>>>>>>>hi"));
	}

	@Test
	public void pageAlertShowsADialog() throws Exception {
		phone.command("alert hello");
		assertEquals("提示", shadowOf(phone.dialog()).getTitle());
		assertEquals("hello", shadowOf(phone.dialog()).getMessage());
		// -1 is DialogInterface.BUTTON_POSITIVE.
		assertEquals("确定", phone.dialog().getButton(-1).getText());
	}

	@Test
	public void ePostOpensThePaymentScreenAndReturns() throws Exception {
		phone.command("js ePost");
		assertTrue(phone.top() instanceof EPostActivity);
		phone.command("tap btn_goback");
		assertTrue(phone.top() instanceof MainActivity);
		// Returning from EPostActivity without a result logs the 'no result' answer.
		assertTrue(logged("支付返回>>>>>>>>>>>>>>>>>>>>>{code:0,data:'no result'}"));
	}

	@Test
	public void titleBarGoesBackAndOpensTheMenu() throws Exception {
		phone.command("tap btn_back");
		// Phone.open sets canGoBack, so the back button's goBack call is counted.
		assertEquals(1, shadowOf(phone.webView()).getGoBackInvocations());
		// The options panel opens as a new window, so the number of view roots grows by one.
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		phone.command("tap btn_more");
		assertEquals("the options panel", windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
	}
}
