/*
 * Public-field holder for a bind reply: status code and message, a token with its lifetimes,
 * bind_id, and the user's profile in user. Every field except bind_id is a String.
 */
package qi.saoma.com.barcodereader.bean;

public class BindMobileBean {
    public String code;
    public int bind_id;
    public String message;
    public String token;
    public String ttl;
    public String refresh_ttl;
    public DataBean user;
    public class DataBean {
        public String id;
        public String user_mobile;
        public  String user_name;
        public String user_avatar;
        public String user_sex;
        public String user_age;
        public String vip_time;
        public String is_lock;
        public String user_level;
        public String wx_name;
        public String wx_unionid;
    }
}
