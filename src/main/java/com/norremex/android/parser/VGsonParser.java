/*
 * Turns JSON text into model objects with Gson and judges a parsed reply's status code. parse
 * yields the reply object or null, and checkResult reports whether that reply's code equals "0".
 * Both methods catch exceptions and turn them into null or false rather than passing them on.
 */
package com.norremex.android.parser;

import com.norremex.android.util.CommonUtils;
import com.google.gson.Gson;

public class VGsonParser {
    private static String TAG = "VGsonParser";
    private static String RESULTS_RESPONSE_SUCCESS = "0";
    private static String RESULT_RESPONSE_NO_RESULT = "NO_RESULT";

    /**
     * Parse JSON string to java object; returns null if parsing fails.
     */
    public static <T> T parse(String jsonString, Class<T> clazz) {
        // A new Gson is built on each call, so no state is shared between calls.
        Gson gson = new Gson();
        T data = null;
        // Any Exception, such as one from malformed JSON, is caught so the caller gets null, and a
        // null jsonString also yields null.
        try {
            data = gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Check Response result code
     */
    public static boolean checkResult(BaseResponse response) {
        boolean isSuccess = false;

        try {
            // A null reply is replaced by a fresh BaseResponse so the code checks below still run.
            if(response == null) {
                response = new BaseResponse();
            }
            if (response.code == null) {
                response.setEmptyResult();
            }

            // Only a code equal to "0" counts as success: "0" gives true, while "NO_RESULT" or any
            // other code, null included, is logged and gives false.
            if (!RESULTS_RESPONSE_SUCCESS.equalsIgnoreCase(response.code)) {
                CommonUtils.logError(TAG, "resonpse code failed : " + response.code);
                isSuccess = false;
            } else {
                isSuccess = true;
            }
        } catch (Exception e) {
            CommonUtils.logError(TAG, "resonpse exception : " + e.toString());
            isSuccess = false;
        }

        return isSuccess;
    }
}
