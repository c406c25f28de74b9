package com.landatro.tiantanmrb.common;

/**
 * 常量: charset, preference keys, intent extra keys and their values.
 * <p>
 * The get_url reply (SYSTEM_URL_PATH) carries its addresses under the field names URL_KEY_n,
 * SYSTEM_URL_n, AD_IMG_URL and AD_VIDEO_URL, and each is stored under its field name as the
 * preference key. The KEY_* names of NetworkChangeBroadCast and DocumentWebPageFragment are the
 * same fields as URL_KEY_1..14, in the order they are stored. The keys that are only read name a
 * SYSTEM_URL_n, which WelcomActivity stores on every start.
 */
public class AppConstants {

    public static final String UTF8 = "UTF-8";

    /** get_url reply fields, stored under the same names */
    public static final String URL_KEY_1 = "URL_KEY_1";
    public static final String URL_KEY_2 = "URL_KEY_2";
    public static final String URL_KEY_3 = "URL_KEY_3";
    public static final String URL_KEY_4 = "URL_KEY_4";
    public static final String URL_KEY_5 = "URL_KEY_5";
    public static final String URL_KEY_6 = "URL_KEY_6";
    public static final String URL_KEY_7 = "URL_KEY_7";
    public static final String URL_KEY_8 = "URL_KEY_8";
    public static final String URL_KEY_9 = "URL_KEY_9";
    public static final String URL_KEY_10 = "URL_KEY_10";
    public static final String URL_KEY_11 = "URL_KEY_11";
    public static final String URL_KEY_12 = "URL_KEY_12";
    public static final String URL_KEY_13 = "URL_KEY_13";
    public static final String URL_KEY_14 = "URL_KEY_14";
    public static final String SYSTEM_URL_1 = "SYSTEM_URL_1";
    public static final String SYSTEM_URL_2 = "SYSTEM_URL_2";
    public static final String SYSTEM_URL_3 = "SYSTEM_URL_3";
    public static final String SYSTEM_URL_4 = "SYSTEM_URL_4";
    public static final String SYSTEM_URL_5 = "SYSTEM_URL_5";
    public static final String SYSTEM_URL_6 = "SYSTEM_URL_6";
    public static final String SYSTEM_URL_7 = "SYSTEM_URL_7";
    public static final String SYSTEM_URL_8 = "SYSTEM_URL_8";
    public static final String SYSTEM_URL_9 = "SYSTEM_URL_9";
    public static final String SYSTEM_URL_10 = "SYSTEM_URL_10";
    public static final String SYSTEM_URL_11 = "SYSTEM_URL_11";
    public static final String SYSTEM_URL_12 = "SYSTEM_URL_12";
    public static final String SYSTEM_URL_13 = "SYSTEM_URL_13";
    public static final String SYSTEM_URL_14 = "SYSTEM_URL_14";
    public static final String SYSTEM_URL_15 = "SYSTEM_URL_15";
    public static final String SYSTEM_URL_16 = "SYSTEM_URL_16";
    public static final String SYSTEM_URL_17 = "SYSTEM_URL_17";
    public static final String AD_IMG_URL = "AD_IMG_URL";
    public static final String AD_VIDEO_URL = "AD_VIDEO_URL";

    /** the URL_KEY_1..14 fields under the names NetworkChangeBroadCast and DocumentWebPageFragment give them */
    public static final String KEY_SERVER_URL = URL_KEY_1;
    public static final String KEY_FILE_SERVER_URL = URL_KEY_2;
    public static final String KEY_HOST = URL_KEY_3;
    public static final String KEY_PORT = URL_KEY_4;
    public static final String KEY_PROTOCOL = URL_KEY_5;
    public static final String KEY_CONTEXT_PATH = URL_KEY_6;
    public static final String KEY_REPORT_URL = URL_KEY_7;
    public static final String KEY_DOCUMENT_URL = URL_KEY_8;
    public static final String KEY_IMAGE_URL = URL_KEY_9;
    public static final String KEY_SHARE_URL = URL_KEY_10;
    public static final String KEY_HELP_URL = URL_KEY_11;
    public static final String KEY_AGREEMENT_URL = URL_KEY_12;
    public static final String KEY_ABOUT_URL = URL_KEY_13;
    public static final String KEY_PAGE_CONFIG = URL_KEY_14;
    public static final String KEY_SERVER_IP = URL_KEY_2;
    public static final String KEY_CAS_ADDRESS = URL_KEY_3;
    public static final String KEY_IMAGE_UPLOAD_URL = URL_KEY_4;
    public static final String KEY_ANNUAL_SUMMARY_URL = URL_KEY_5;
    public static final String KEY_EXAM_REPORT_2015_URL = URL_KEY_6;
    public static final String KEY_EXAM_REPORT_URL = URL_KEY_7;
    public static final String KEY_EXAM_APPOINTMENT_URL = URL_KEY_8;
    public static final String KEY_EXAM_VERSION_URL = URL_KEY_9;
    public static final String KEY_CHAT_UPLOAD_URL = URL_KEY_10;
    public static final String KEY_EXTENDED_URL = URL_KEY_11;
    public static final String KEY_AUXILIARY_URL = URL_KEY_12;
    public static final String KEY_SUPPLEMENTARY_URL = URL_KEY_13;
    public static final String KEY_ADDITIONAL_URL = URL_KEY_14;
    /** boolean: NetworkChangeBroadCast has stored the get_url reply */
    public static final String KEY_SERVER_URL_LOADED = "serverUrlLoaded";

    /** addresses that are read only, each one a stored SYSTEM_URL_n */
    public static final String SHARE_SERVER_URL_KEY = SYSTEM_URL_1;
    public static final String PHP_SERVER_URL_KEY = SYSTEM_URL_2;
    public static final String HEALTH_INDEX_URL_KEY = SYSTEM_URL_3;
    public static final String ENCRYPTED_URL_KEY = SYSTEM_URL_4;
    public static final String SERVER_ITEMS_URL_KEY = SYSTEM_URL_5;
    public static final String KEY_SHARE_ICON = SYSTEM_URL_6;
    public static final String KEY_PUBLIC_DATA_URL = SYSTEM_URL_7;
    public static final String KEY_APP_SHARE_IMAGE = SYSTEM_URL_8;
    public static final String KEY_APP_SHARE_URL = SYSTEM_URL_9;
    public static final String KEY_BASE_URL = SYSTEM_URL_10;

    /** boolean: the dictionaries have been checked (written by DictSyncManager, read by LoginActivity) */
    public static final String DB_SYNC_FLAG_KEY = "dictUpdateChecked";
    public static final String DICT_UPDATE_CHECKED = DB_SYNC_FLAG_KEY;

    /** intent extra: the camera's action type (PhotoSelectPopup, NewMedicineActivity, CameraActivity, MrClassifyActivity) */
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String ACTION_TYPE_CLASSIFY = "classify";
    public static final String ACTION_TYPE_CLASSIFY_FORWARD = "classifyForward";

    /** intent extras between MRecordDetailsActivity and DiagnoseReportScanActivity */
    public static final String DELETE_ENABLED_KEY = "deleteEnabled";
    public static final String RESULT_CHANGED = "needRefresh";
    public static final String RESULT_DELETED_PATHS = "deletedFilePaths";
}
