/*
 * Response whose resultData lists video categories; resultData and the list both default to null.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class CategoryResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<CategoryInfo> categories = null;
    }

    public ResultData resultData = null;
}
