/*
 * A one-String callback; its method name differs from the sibling interfaces' names.
 */
package qi.saoma.com.barcodereader.utils;

public interface TextClickListener2 {
    void setOnTextClickListener2(String msg);
}
