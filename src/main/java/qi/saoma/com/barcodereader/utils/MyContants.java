package qi.saoma.com.barcodereader.utils;

/**
 * Server address and app ids.
 */
public class MyContants {
    /**
     * Server root, no trailing slash. A setting: system property "saoma.server", loopback by
     * default. Not final, so a test can point it at an in-process server (set BASEURL too).
     */
    public static String IMGURL = System.getProperty("saoma.server", "http://127.0.0.1:8765");
    /** API base, always IMGURL + "/". */
    public static String BASEURL = IMGURL + "/";
    /** Placeholder WeChat app id, not a registered one. */
    public static String WX_APPID = "wx_placeholder_appid";
    /** Placeholder iFlytek app id, not a registered one. */
    public static String XUNFEI_APPID = "placeholder_xunfei_appid";
}
