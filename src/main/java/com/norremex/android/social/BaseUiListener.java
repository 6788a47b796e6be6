/*
 * Adapts Tencent's IUiListener callbacks for QQ calls: a completed call casts its payload to a
 * JSONObject, logs it and hands it to handleResult for subclasses, while errors and cancels are
 * only logged.
 */
package com.norremex.android.social;

import com.norremex.android.util.CommonUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    private final String tag = "BaseUiListener";

    /**
     * Empty by default, so a plain instance does nothing with a result beyond logging it.
     */
    protected void handleResult(JSONObject response) {}

    /** QQ 작업 완료 시 오출 */
    @Override
    public void onComplete(Object arg0) {
        // The cast assumes the SDK delivers a JSONObject; any other payload type throws
        // ClassCastException before logging.
        JSONObject response = (JSONObject) arg0;
        CommonUtils.logDebug(tag, "onComplete:" + response.toString());

        handleResult(response);
    }

    /** QQ 작업 오류 시 오출 */
    @Override
    public void onError(UiError e) {
        CommonUtils.logDebug(tag, "ERROR code:" + e.errorCode
                + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
    }

    /** QQ 작업 취소 시 오출 */
    @Override
    public void onCancel() {
        CommonUtils.logDebug(tag, "onCancel");
    }
}
