/*
 * Share payload; every field defaults to an empty string, not null.
 */
package com.norremex.android.social;

public class ShareContent {
	public String url = "";
	public String title = "";
	public String imageUrl = "";
	public String summary = "";
}
