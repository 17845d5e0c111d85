/*
 * Holds the parsed charging-switch reply: a code, a message and a DataBean with one int, apply.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Reply of the charging switch call.
 */
public class IsPayBean {
    private String code;
    private String message;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * apply 1 = charging is on.
     */
    public static class DataBean {
        /**
         * An int defaults to 0 when never set, so any value other than 1, including a missing one,
         * reads as charging off.
         */
        private int apply;

        public int getApply() {
            return apply;
        }

        public void setApply(int apply) {
            this.apply = apply;
        }
    }
}
