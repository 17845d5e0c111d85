/*
 * Holds a parsed ad reply: a code, a message and one DataBean with the ad's id, interval, image
 * path, target url and title. It has plain getters and setters only, and nothing is checked or
 * converted.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Reply of the home-screen ad call.
 */
public class AdBean {
    private String code;
    private String message;
    /**
     * Stays null until setData is called, or when the reply carries no data object.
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
     * interval = launches to skip between two showings; image is relative to MyContants.IMGURL.
     */
    public static class DataBean {
        private int id;
        /**
         * An int, so a reply without an interval leaves it at 0.
         */
        private int interval;
        private String image;
        private String url;
        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
