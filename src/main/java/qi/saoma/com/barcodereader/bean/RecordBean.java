/*
 * Only a status code and message come back, with no data block, so success can be read from code
 * alone.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Reply of the share click record call.
 */
public class RecordBean {
    private String code;
    private String message;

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
}
