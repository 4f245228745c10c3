/*
 * Placeholder payment screen whose only action returns a fixed JSON-like result string with
 * RESULT_OK to the caller, under the payment key, and then closes itself.
 */
package com.vallevan.jht.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.vallevan.jht.R;

public class EPostActivity extends Activity {

	private ImageButton goBackImageBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epost);
		initView();
	}

	private void initView() {
		goBackImageBtn = findViewById(R.id.btn_goback);
		goBackImageBtn.setOnClickListener(new Click());
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_goback:
				Intent it = new Intent(EPostActivity.this, MainActivity.class);
				// Same reply the device screen sends; the caller only logs it.
				String passString = "{code:0,data:'no result'}";
				it.putExtra(getString(R.string.EPOST_PAY), passString);
				EPostActivity.this.setResult(RESULT_OK, it);
				EPostActivity.this.finish();
				break;

			default:
				break;
			}

		}
	}
}
