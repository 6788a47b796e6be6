package com.norremex.android.webview;

/**
 * A promotion page (landing type 26), extra "url", loaded with GET and shown like an event page.
 */
public class PromotionWebviewActivity extends EventWebviewActivity {
}
