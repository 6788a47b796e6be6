/*
 * Response for a user's pick page: their Profile, their own albums, picked albums, and a
 * subscription flag defaulting to "N".
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class MyPickInfoResponse extends BaseResponse {

    public class ResultData {
        public Profile profile = null;
        public ArrayList<Album> albums = null;
        public ArrayList<Album> pickAlbums = null;
        public String subscriptionYn = "N";
    }

    public ResultData resultData = null;
}
