package com.rallalin.clspsm;

public class Constants {

    // General

    public static final String PROTOCOL = "https://";

    /**
     * These concatenations are compile-time constants, which Java inlines into the classes that
     * use them, so changing the host or a path requires recompiling those classes too.
     */
    public static final String MOBILE_SERVER = "loyalty-api.example";
    public static final String MOBILE_API_PATH = "psmclsapi";
    public static final String MOBILE_AUTH_PATH = "psmclsauth";
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_HOME_ADVERT = "home_advert";
    public static final String ACTION_HOME_SUMMARY = "home_summary";
    public static final String ACTION_HOME_MEMBER = "home_member";
    public static final String ACTION_MAIN_MEMBER = "main_member";
    public static final String ACTION_WALLET_MEMBER = "wallet_member";
    public static final String ACTION_MAIN = "main";
    public static final String KEY_BADGE = "countBadge";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ACTIVE = "active";

    public static final String PREFS_FCM = "fcm";
    public static final String PREFS_MODEL = "model";
    public static final String KEYFCM_INSTANCEID = "id";
    public static final String KEYMODEL_MEMBER = "member";
    public static final String KEYMODEL_CONVERSION = "conversion";
    public static final String KEYMODEL_NEWS = "news";
    public static final String KEYMODEL_HISTORY = "history";
    public static final String KEYMODEL_MASTERMEMBERCARD = "mmc";
    public static final String KEYMODEL_MEMBERCONVERSION = "memberconversion";
    public static final String KEYMODEL_TOKEN = "token";

    // Rest
    public static final String URL_getAdvert = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/advert";
    public static final String URL_getPromo = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/promo";
    public static final String URL_getVoucher = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/voucher";
    public static final String URL_getNews = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/news";
    public static final String URL_getMember = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/members";
    public static final String URL_getConversion = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/members/conversion";
    public static final String URL_getMasterMemberCard = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/mastermembercard";
    public static final String URL_getTransaction = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/transaction/listbymember";
    public static final String URL_postMember = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/members";
    public static final String URL_postMasterMemberCard = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/members/card";
    public static final String URL_getTokenUser = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_AUTH_PATH+"/oauth/token";
    public static final String URL_regToken = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/members/updatetoken";

    /**
     * Differs from URL_updateReqStatus only in its last segment, "lastauthreq" against "authreq".
     */
    public static final String URL_approveReqStatus = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/transaction/lastauthreq";
    public static final String URL_updateReqStatus = Constants.PROTOCOL+Constants.MOBILE_SERVER+"/"+Constants.MOBILE_API_PATH+"/transaction/authreq";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_TOKEN = "registrationToken";

    /**
     * Accepts one or more ASCII letters, digits or spaces; "Ann 2" matches, while "Zoë" or "a-b"
     * do not.
     */
    public static final String REGEX_NAME_ALLOW = "^[a-zA-Z0-9 ]+$";

    public static final String REGEX_EMAIL = "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";

    public static final String PREF_USERDATA = "MyPrefsFile";

    public static final int NOTIFICATION_ID = 360;

}
