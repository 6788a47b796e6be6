/*
 * Response whose resultData holds the Product list; both fields start null.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class ProductResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<Product> products;  // 상품 리스트
    }

    public ResultData resultData;
}
