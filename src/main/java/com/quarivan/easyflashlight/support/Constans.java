package com.quarivan.easyflashlight.support;

/**
 * Constants and keys shared by the activities. Ids and codes are placeholders, not real accounts.
 */
public class Constans {
    /** Page size of the Bmob list queries. */
    public static final int LIST_LOAD_NUMBER = 10;

    /** Ad services are stand-ins that never fill; on, the feed would show empty ad rows before posts 4 and 7 of each page. */
    public static final boolean IS_SHOW_AD = false;

    public static final String BMOB_APP_ID = "00000000000000000000000000000000";
    public static final String TENCENT_AD_APP_ID = "0000000000";
    public static final String TENCENT_AD_BANNER_ID = "0000000000000000";
    public static final String TENCENT_AD_NATIVE_UPDOWN_ID = "0000000000000001";
    /** Alipay payment code of the reward tile. */
    public static final String ALIPAY_AREWARD = "0000000000";
    public static final String INVITE_CODE = "000000";

    public static final String PREFERENCES_GLOBAL_HTML_TUIA_AD = "preferences_global_html_tuia_ad";
    public static final String PREFERENCES_GLOBAL_IS_RECORD = "preferences_global_is_record";
    public static final String PREFERENCES_GLOBAL_IMAGE_PATH = "preferences_global_image_path";
    public static final String PREFERENCES_GLOBAL_RELEASE_ITEM_DETAIL_ID = "preferences_global_release_item_detail_id";
    public static final String QR_CODE_CONTENT = "qr_code_content";
    public static final String ITEM_DETAIL_ID = "item_detail_id";
}
