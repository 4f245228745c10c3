/*
 * Lets the user take a photo or pick one from the gallery, shows it, uploads it, and returns the
 * server's answer to the caller. onCreate reads the upload address, type and title from the
 * starting intent, then launches the camera or the picker. onActivityResult resolves the chosen
 * file's path, using getPath for gallery addresses, and passes it to upload. Only a successful
 * upload sets a result and finishes. A cancelled pick finishes without a result, and a failed
 * upload only shows a toast and keeps the screen open.
 */
package com.vallevan.jht.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.vallevan.jht.R;
import com.vallevan.jht.model.UploadResult;
import com.vallevan.jht.util.Consts;
import com.vallevan.jht.util.HTTPUtil;
import com.vallevan.jht.util.OnHttpListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片上传界面: 拍照或从相册选择, 上传后返回结果
 */
public class ImageActivity extends Activity {
	private static final int CAMERA = 0;
	private static final int GALLERY = 1;
	private ImageView imageView;
	private String uploadUrl;
	private String uploadType;
	/**
	 * Set only on the camera path; onActivityResult reads it for CAMERA results because the camera
	 * writes there and returns no file address.
	 */
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		Intent it = getIntent();
		uploadUrl = it.getStringExtra(getString(R.string.uploadUrl));
		uploadType = it.getStringExtra(getString(R.string.uploadType));
		((TextView) findViewById(R.id.image_title)).setText(it
				.getStringExtra(getString(R.string.uploadTitle)));
		imageView = findViewById(R.id.image_view);
		findViewById(R.id.btn_goback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Any startType other than "0", null included, opens the gallery instead.
		if ("0".equals(it.getStringExtra(getString(R.string.startType)))) {
			File dir = new File(Consts.SAVE_REAL_PATH);
			dir.mkdirs();
			photo = new File(dir, System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera save the full image into photo.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(camera, CAMERA);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick closes the screen with no result set.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		String path = requestCode == CAMERA ? photo.getPath() : getPath(data
				.getData());
		imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		upload(path);
	}

	// 相册返回的content地址转为文件路径
	private String getPath(Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, column, null, null, null);
		try {
			// Column 0 of the first row is the file path; a query with no rows gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private void upload(final String path) {
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", new File(path));
		HTTPUtil httpUtil = new HTTPUtil(this, new OnHttpListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				UploadResult ur = JSON.parseObject(responseBody,
						UploadResult.class);
				ur.setPath(path);
				Intent it = new Intent();
				it.putExtra(getString(R.string.IMAGE_UPLOAD),
						JSON.toJSONString(ur));
				it.putExtra(getString(R.string.uploadType), uploadType);
				setResult(RESULT_OK, it);
				finish();
			}

			@Override
			public void onFailure(int statusCode, String responseBody,
					String error) {
				uploadFailed();
			}
		});
		// A null from uploadFile is handled the same way as onFailure.
		if (httpUtil.uploadFile(path, uploadUrl, files, null, null, 0) == null) {
			uploadFailed();
		}
	}

	private void uploadFailed() {
		Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
	}
}
