package com.norremex.android.webview;

/**
 * Shop pages (orders, cart): a titled page without the menu bar, extras "url", "title", "data".
 */
public class ProductWebviewActivity extends PublicWebviewActivity {
}
