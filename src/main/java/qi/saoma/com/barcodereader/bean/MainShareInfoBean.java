/*
 * Holds the parsed share campaign reply: a code and message around a DataBean. The DataBean's
 * string fields give the campaign's status, share link, title, id, update time and user id. It has
 * plain accessors only.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Reply of the share campaign call.
 */
public class MainShareInfoBean {
    private String code;
    private String message;
    /**
     * Null until set, or when the reply has no data object.
     */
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
     * share_status "1" = a campaign is running.
     */
    public static class DataBean {
        /**
         * A missing value stays null, so compare with "1".equals(...) to avoid a
         * NullPointerException.
         */
        private String share_status;
        private String share_url;
        private String share_title;
        /**
         * share_id and user_id are strings here, unlike the int ids in the other replies.
         */
        private String share_id;
        /**
         * Kept as received text, and nothing here parses it as a time.
         */
        private String share_updated;
        private String user_id;

        public String getShare_status() {
            return share_status;
        }

        public void setShare_status(String share_status) {
            this.share_status = share_status;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShare_title() {
            return share_title;
        }

        public void setShare_title(String share_title) {
            this.share_title = share_title;
        }

        public String getShare_id() {
            return share_id;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public String getShare_updated() {
            return share_updated;
        }

        public void setShare_updated(String share_updated) {
            this.share_updated = share_updated;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
