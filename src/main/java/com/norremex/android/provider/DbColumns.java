/*
 * Column-name constants shared by the provider code. Only ID and KEYWORD are read in the shown
 * code, by SearchProvider, and they match the two columns of its search history table. Each value
 * is the literal name used in SQL and ContentValues, so changing a string changes which column or
 * key is addressed. Most values are snake_case and a few are camelCase, and each must match its
 * source exactly.
 */
package com.norremex.android.provider;

public class DbColumns  {

    /**
     * Matches the "_id" INTEGER PRIMARY KEY AUTOINCREMENT column of the search history table.
     * SearchProvider reads the oldest row's id through this name when it trims the history.
     */
    public static final String ID = "_id";

    /**
     * The table's only data column. It is matched with "keyword=?" to drop duplicates before each
     * insert, and read back by getSearchHistory2.
     */
    public static final String KEYWORD = "keyword";

    public static final String TITLE = "title";
    public static final String THUMBNAIL_PATH = "thumbnail_path";
    public static final String TRIM_THUMBNAIL_PATH = "trim_thumbnail_path";
    public static final String LAST_THUMBNAIL_PATH = "last_thumbnail_path";
    public static final String FILE_PATH = "file_path";
    public static final String RESULT_FILE_PATH = "result_file_path";
    public static final String CREATE_DATE = "create_date";
    public static final String UPDATE_DATE = "update_date";

    public static final String FILTERGROUP_ID = "filtergroup_id";
    public static final String FILTERGROUP_NAME = "filtergroup_name";

    public static final String THEME_ID = "theme_id";
    public static final String THEME_NAME = "theme_name";

    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NUMBER = "product_number";

    public static final String SUBTITLE_NUMBER = "subtitle_number";

    public static final String VIDEO_INDEX = "video_index";

    public static final String DURATION = "duration";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    public static final String EFFECT_CODE = "effect_code";

    public static final String TRANSITION_ID = "transition_id";

    public static final String TYPE = "type";
    public static final String CONTENTS = "contents";
    public static final String VOLUME = "volume";
    public static final String IMG_PATH = "img_path";
    public static final String BGM_ID = "bgm_id";

    public static final String ERROR = "error";

    public static final String PROJECT_ID = "project_id";

    public static final String NAME = "name";
    public static final String BRAND = "brand";
    public static final String PRICE = "price";
    public static final String MANUFACTURER = "manufacturer";
    public static final String SKU = "sku";
    public static final String VISIBILITY = "visibility";
    public static final String STATUS = "status";
    /**
     * Unlike most names here, this value and the two after it are camelCase, so they cannot be
     * derived from the constant names.
     */
    public static final String IMAGE_URL = "imageUrl";
    public static final String LAYER_IMAGE_URL = "layerImageUrl";
    public static final String URL_KEY = "urlKey";
    public static final String ACTION = "action";
    public static final String ACTION_TYPE = "action_type";
    public static final String DELETED = "deleted";
    public static final String LAYER_ID = "layer_id";
    public static final String LAYER_TYPE = "layer_type";
}
