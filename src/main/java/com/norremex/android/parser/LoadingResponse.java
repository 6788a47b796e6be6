/*
 * Response carrying ConfigInfo and PopupInfo in resultData; each stays null when not assigned.
 */
package com.norremex.android.parser;

public class LoadingResponse extends BaseResponse {

    public class ResultData {
        public ConfigInfo config = null;
        public PopupInfo popup = null;
    }

    public ResultData resultData = null;
}
