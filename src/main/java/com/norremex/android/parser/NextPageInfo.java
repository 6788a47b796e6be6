/*
 * Paging data holding results per page, which is -1 when unset, and a page token string.
 */
package com.norremex.android.parser;

public class NextPageInfo {
    public long resultsPerPage = -1;
    public String pageToken = "";
}
