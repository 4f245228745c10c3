/*
 * Checks the startup version check and the APK update against files the HTTP server serves from a
 * temporary folder. A newer optional version downloads and opens the installer, and the same
 * version shows no dialog while the menu calls it the latest. A forced update cannot be dismissed.
 * A missing or unsavable download fails with a toast and no installer.
 */
package com.vallevan.jht;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.vallevan.jht.util.Consts;
import com.vallevan.jht.util.HTTPUtil;
import com.vallevan.jht.util.OnHttpListener;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Phone phone = new Phone();
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/** The server answers this version, with the APK at apk/NAME. */
	void serve(int version, int isMust, String name) throws Exception {
		// TemporaryFolder.newFolder throws when the folder already exists, so serve runs at most
		// once per test.
		File apk = server.newFolder("apk");
		Files.write(new File(apk, "version").toPath(), ("{\"version\":" + version + ",\"isMust\":" + isMust
				+ ",\"url\":\"http://app.example/apk/" + name + "\"}").getBytes());
		System.setProperty("app.root", server.getRoot().getPath());
	}

	@After
	public void stopServing() {
		System.clearProperty("app.root");
		// File.delete removes a directory only when it is empty, so a download folder still
		// holding JHT.apk stays.
		new File(Consts.SAVE_DOWN_PATH).delete(); // the file that aDownloadThatCannotBeSavedSaysSo put there
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Version 2 is above the installed one, which sameVersionSaysItIsTheLatest shows to be 1.
		serve(2, 0, "JHT.apk");
		byte[] served = new byte[100000];
		// A nonzero last byte makes a download that lost or zeroed its tail fail the comparison.
		served[99999] = 7;
		Files.write(server.getRoot().toPath().resolve("apk/JHT.apk"), served);
		phone.open();
		// The optional prompt offers a visible decline button.
		assertEquals(View.VISIBLE, phone.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		phone.command("dialog positive");
		assertArrayEquals(served, Files.readAllBytes(new File(Consts.SAVE_DOWN_PATH, "JHT.apk").toPath()));
		Intent installer = phone.external.intent;
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(new File(Consts.SAVE_DOWN_PATH, "JHT.apk").getPath(), installer.getData().getPath());
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		serve(1, 0, "JHT.apk");
		phone.open();
		assertNull(phone.dialog());
		phone.command("menu menu_version");
		assertEquals("当前版本1.0 为最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mustUpdateCannotBeDeclinedAndAFailedDownloadSaysSo() throws Exception {
		serve(2, 1, "missing.apk");
		phone.open();
		// The forced prompt has no decline text, so its negative button is hidden.
		assertEquals(View.GONE, phone.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Back leaves the dialog showing because it is not cancelable.
		phone.command("back");
		assertNotNull(phone.dialog());
		phone.command("dialog positive");
		assertTrue(ShadowToast.showedToast("下载失败"));
		assertNull(phone.external);
	}

	@Test
	public void aDownloadThatCannotBeSavedSaysSo() throws Exception {
		serve(2, 0, "JHT.apk");
		Files.write(server.getRoot().toPath().resolve("apk/JHT.apk"), new byte[100]);
		phone.open();
		File down = new File(Consts.SAVE_DOWN_PATH);
		new File(down, "JHT.apk").delete();
		// With a plain file in place of the download folder, mkdirs fails and the APK cannot be
		// written.
		down.delete();
		down.getParentFile().mkdirs();
		Files.write(down.toPath(), new byte[1]); // a file where the download folder should be
		phone.command("dialog positive");
		assertTrue(ShadowToast.showedToast("下载失败"));
		assertNull(phone.external);
	}

	@Test
	public void anApkDownloadThatFindsNothingFails() throws Exception {
		serve(2, 0, "missing.apk");
		phone.open();
		// An array, so the anonymous listener can count failures.
		final int[] failures = { 0 };
		new HTTPUtil(phone.top(), new OnHttpListener() {
			@Override
			public void onFailure(int statusCode, String responseBody, String error) {
				failures[0]++;
			}
		}).downLoadApk("http://app.example/apk/missing.apk", new File(server.getRoot(), "JHT.apk").getPath());
		// Settles up to 50 times until a failure arrives, then checks that there was exactly one.
		for (int i = 0; i < 50 && failures[0] == 0; i++) {
			phone.settle();
		}
		assertEquals(1, failures[0]);
	}
}
