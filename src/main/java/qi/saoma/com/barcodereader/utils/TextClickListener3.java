/*
 * A one-String callback, shaped like TextClickListener1 and TextClickListener2 but with its own
 * method.
 */
package qi.saoma.com.barcodereader.utils;

public interface TextClickListener3 {
    void setOnTextClickListener3(String msg);
}
