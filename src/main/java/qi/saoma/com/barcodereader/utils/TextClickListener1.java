/*
 * A one-String callback whose distinct method name lets a class implement all three.
 */
package qi.saoma.com.barcodereader.utils;

public interface TextClickListener1 {
    void setOnTextClickListener1(String msg);
}
