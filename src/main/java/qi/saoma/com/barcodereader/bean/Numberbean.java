/*
 * Serializable pair of strings, munber and code, so a list of them inside Info can be serialized
 * as a whole.
 */
package qi.saoma.com.barcodereader.bean;

import java.io.Serializable;

public class Numberbean implements Serializable {
    private String munber;
    private String code;

    public String getMunber() {
        return munber;
    }

    public void setMunber(String munber) {
        this.munber = munber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
