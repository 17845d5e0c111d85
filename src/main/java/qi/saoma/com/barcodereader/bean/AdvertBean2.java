/*
 * Holds the parsed new-adver reply: a code, a message and one DataBean. The DataBean's state
 * decides whether the advert is shown, and it also carries the advert's id, target url, page title
 * and image path. It has plain accessors, and nothing is validated.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Reply of new-adver.
 */
public class AdvertBean2 {
    private String code;
    private String message;
    /**
     * Null until set, or when the reply has no data object, so check it before reading state.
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
     * state 1 = show the advert; image is relative to MyContants.IMGURL.
     */
    public static class DataBean {
        /**
         * An int, so a missing state reads as 0, which is not the show value 1.
         */
        private int state;
        private int id;
        private String url;
        private String web_title;
        private String image;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getWeb_title() {
            return web_title;
        }

        public void setWeb_title(String web_title) {
            this.web_title = web_title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
