/*
 * Holds the parsed list of backup-mail records: a code, a message and a list of DataBean. Each
 * DataBean has an id, an e-mail address, begin and end times and a creation time. The times stay
 * as the received strings, and nothing here parses or sorts them.
 */
package qi.saoma.com.barcodereader.bean;

import java.util.List;

/**
 * Reply of user/bak-mail-list, newest first.
 */
public class BakRecordBean {
    private String code;
    private String message;
    /**
     * Null until setData is called, so check it before iterating.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        private String email;
        /**
         * begin_time and end_time are strings, so comparing them compares text, not points in
         * time.
         */
        private String begin_time;
        private String end_time;
        private String created_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
