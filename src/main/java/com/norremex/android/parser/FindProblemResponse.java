/*
 * Response whose resultData holds a list of Problem entries, each a type and a name.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class FindProblemResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<Problem> problem = null;
    }

    public ResultData resultData = null;
}
