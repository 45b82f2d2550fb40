/*
 * Holds process-wide settings as public static fields: an ad counter and interval, feature
 * switches, a channel name, SDK keys and, under JNI_MSG, message names. No field is final, so any
 * class can reassign one at run time and every later reader sees that write, with no
 * synchronization here. Some values are kept as text that callers convert, such as nativeAdTime
 * through StringConversionValue.
 */
package com.telsara.boot;

public class Constants {
    /**
     * Starts at zero and nothing here changes it, so counting is left to callers.
     */
    public static int adTriggerCount = 0;
    /**
     * Kept as text, so it must stay base-10 digits within int range for StringConversionValue to
     * parse it.
     */
    public static String nativeAdTime = "30";
    public static String KEY_APPID = "YOUR_XIAOMI_APP_ID";
    public static String KEY_APPKEY = "YOUR_XIAOMI_APP_KEY";
    public static String ProtocolActivityBackToUnityActivity = "com.telsara.boot.FakerActivity";
    public static String TAG = "QXSDK";
    public static String appid = "YOUR_APP_ID";
    /** Base address of the config server that FakerApp asks for the switches and the ad interval. */
    public static String configServerUrl = "https://config.example";
    public static String channel = "xiaomi";
    public static boolean isAwakeAd = false;
    public static boolean isAwakeinter = true;
    public static boolean isOpenPlayGame = true;
    public static boolean isOpenSplash = false;
    public static boolean isOpenTimeDown = true;
    public static boolean isStarGame = true;
    /**
     * These switches are the strings "false" or "true" rather than booleans, so readers must
     * compare text.
     */
    public static String open1Switch = "false";
    public static String open2Switch = "false";
    public static String reyunKey = "YOUR_REYUN_KEY";
    public static String umengKey = "YOUR_UMENG_KEY";

    public static int StringConversionValue(String value) {
        // Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
        // out-of-int-range text; for example, nativeAdTime "30" gives 30.
        return Integer.parseInt(value);
    }

    public static class JNI_MSG {
        public static String MSG_TRIGGER_LOCAL_MORE_GAME = "msg_trigger_local_more_game";
        public static String MSG_TRIGGER_LOCAL_PRIVACY = "msg_trigger_local_privacy";
        public static String MSG_TRIGGER_LOCAL_SETTING = "msg_trigger_local_setting";
        public static String MSG_TRIGGER_LOCAL_RATE = "msg_trigger_local_rate";
        public static String MSG_TRIGGER_LOCAL_TERMS = "msg_trigger_local_terms";
        /**
         * Each prefix ends in an underscore, so appending a tag such as "1" yields
         * "msg_trigger_tag_common_1".
         */
        public static String MSG_TRIGGER_TAG_COMMON_PREFIX = "msg_trigger_tag_common_";
        public static String MSG_TRIGGER_TAG_REWARD_PREFIX = "msg_trigger_tag_reward_";
        public static String MSG_TRIGGER_TAG_VIDEO_PREFIX = "msg_trigger_tag_video_";
    }
}
