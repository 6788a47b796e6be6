/*
 * Response whose resultData lists LocaleSanction entries, each a country code and name; the list
 * is null until assigned.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

/**
 * 제재 국가 정보
 */
public class LocaleSanctionResponse extends BaseResponse {
    public class ResultData {
        public ArrayList<LocaleSanction> localeSanction = null;  // 제재국가 리스트
    }

    public ResultData resultData = null;
}
