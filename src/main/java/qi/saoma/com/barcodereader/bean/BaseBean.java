/*
 * Parsed common reply made of three strings with plain accessors. The code is a String, so test
 * for success with equals("200"), not with ==.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Common reply: code ("200" = ok), message, and a plain string data.
 */
public class BaseBean {
    private String code;
    private String message;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
