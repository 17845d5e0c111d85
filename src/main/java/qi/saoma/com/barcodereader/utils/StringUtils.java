/*
 * Encodes strings to byte arrays, in GBK or a named charset, joins two byte arrays, and counts
 * non-overlapping occurrences of a substring. Both encoders return null if a charset name is
 * unsupported.
 */
package qi.saoma.com.barcodereader.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    public static byte[] strTobytes(String str){
        byte[] utf8, bytes = null;
        try {
            utf8 = str.getBytes("utf-8");
            // Because the UTF-8 round trip rebuilds the same string, the result equals
            // str.getBytes("gbk"), and characters GBK cannot map become replacement bytes.
            bytes = new String(utf8, "utf-8").getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * A null argument throws NullPointerException.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    public static byte[] strTobytes(String str,String encode){
        byte[] utf8, bytes = null;
        try {
            utf8 = str.getBytes("utf-8");
            bytes = new String(utf8, "utf-8").getBytes(encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /*
  *功能描述 ：字符串包含数量查询
  *@param str  主字符串
  *@param str1 查询的字符串
  */
    public static int containsNum(String str,  String str1) {
        if(TextUtils.isEmpty(str) || TextUtils.isEmpty(str1)){
            return 0;
        }
        String withoutMatches = str.replace(str1, "");
        // For example, "abab" with "ab" leaves "", so (4-0)/2=2; "aaa" with "aa" leaves "a", so
        // (3-1)/2=1.
        return (str.length() -  withoutMatches.length()) / str1.length();
    }
}
