/*
 * Response to joining: the user's Profile and a list of JoinException code and message pairs.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class JoinResponse extends BaseResponse {

    public class ResultData {
        public Profile userInfo = null;
        public ArrayList<JoinException> exception = null;
    }

    public ResultData resultData = null;
}
