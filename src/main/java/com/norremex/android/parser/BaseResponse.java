/*
 * Common envelope for server responses, inherited by the response types here: a code and a
 * message, request details, and paging info.
 */
package com.norremex.android.parser;

public class BaseResponse {
    public String code = "";
    public String message = "";

    public class RequestInfo {
        public String key = "";
        public String url = "";
        public String method = "";
        public String userAgent = "";
    }

    public RequestInfo requestInfo = null;

    public NextPageInfo nextPageInfo = null;

    /**
     * Clears code, message and the four requestInfo strings but leaves nextPageInfo alone.
     * requestInfo must already be non-null, since it is dereferenced without a check.
     */
    public void setEmptyResult() {
        code = "";
        message = "";
        requestInfo.key = "";
        requestInfo.url = "";
        requestInfo.method = "";
        requestInfo.userAgent = "";
    }
}
