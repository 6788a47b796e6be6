package com.norremex.android.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norremex.android.R;
import com.norremex.android.util.ComponentTitleArea;

/**
 * A titled web page (policies, help, terms, payments). Extras as EventWebviewActivity, plus
 * "title", "use_menu" (shows the back/forward/top/refresh/close bar) and "export" (opens the page
 * in the browser instead).
 */
public class PublicWebviewActivity extends EventWebviewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle intentData = getIntent().getExtras();
		if (intentData == null) {
			return;
		}
		if (intentData.getBoolean("export")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intentData.getString("url", ""))));
			finish();
			return;
		}

		ComponentTitleArea titleArea = (ComponentTitleArea) findViewById(R.id.webview_title_area);
		titleArea.setmTxtMiddleTitle(intentData.getString("title"));
		titleArea.setVisibility(View.VISIBLE);

		findViewById(R.id.event_webview_menu_area).setVisibility(intentData.getBoolean("use_menu") ? View.VISIBLE : View.GONE);
	}
}
