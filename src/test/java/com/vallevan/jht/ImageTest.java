/*
 * Covers ImageActivity as started through MainActivity's page bridge. A camera photo is uploaded
 * to the HTTP server and both file addresses reach the page through javascript:uploadUrls. A
 * cancelled pick closes without calling the page, and a failed upload leaves the screen open with
 * a toast.
 */
package com.vallevan.jht;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.vallevan.jht.activity.ImageActivity;
import com.vallevan.jht.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	private final Phone phone = new Phone();
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Before
	public void open() throws Exception {
		// app.root points the server at the temporary folder, so uploads land where the test can
		// read them; stopServing clears it again.
		System.setProperty("app.root", server.getRoot().getPath());
		phone.open();
	}

	@After
	public void stopServing() {
		System.clearProperty("app.root");
	}

	@Test
	public void photoIsUploadedAndHandedToThePage() throws Exception {
		File photo = server.newFile("photo.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// The last argument "0" selects the camera; "1" selects the gallery.
		phone.command("js uploadFromAndroid http://app.example/upload 身份证 idcard 0");
		assertEquals("身份证", ((TextView) phone.view("image_title")).getText().toString());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.external.intent.getAction());
		phone.command("pick " + photo);
		assertTrue(phone.top() instanceof MainActivity);
		// Group 1 is the local copy of the photo and group 2 is the name the server stored it
		// under; the final "true" is the success flag.
		Matcher call = Pattern.compile("javascript:uploadUrls\\(\"idcard\",\"(.+\\.jpg)\",\"http://app.example/upload/(.+)\",\"true\"\\)")
				.matcher(shadowOf(phone.webView()).getLastLoadedUrl());
		assertTrue(call.matches());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(call.group(1)).toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(server.getRoot().toPath().resolve("upload/" + call.group(2))));
	}

	@Test
	public void cancelledPickClosesAndARefusedUploadSaysSo() throws Exception {
		phone.command("js uploadFromAndroid http://app.example/upload 身份证 idcard 1");
		assertEquals(Intent.ACTION_PICK, phone.external.intent.getAction());
		// A pick without a file answers RESULT_CANCELED, so the page keeps its start URL.
		phone.command("pick");
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("http://app.example", shadowOf(phone.webView()).getLastLoadedUrl());

		phone.command("js uploadFromAndroid http://app.example/upload 身份证 idcard 1");
		// An empty file ends in the failure toast, with the image screen still open.
		phone.command("pick " + server.newFile("empty.jpg"));
		assertTrue(phone.top() instanceof ImageActivity);
		assertTrue(ShadowToast.showedToast("上传失败"));
	}
}
