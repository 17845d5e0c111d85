/*
 * Holds the parsed sign-in reply: a code and message around a DataBean. The DataBean carries the
 * token, its lifetime ttl, a vip flag, vip_time, and a nested UserBean with the account's id,
 * name, mobile number and level. It has plain accessors only; nothing here stores the token or
 * tracks when it expires.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Reply of the sign-in call (tokens).
 */
public class Loginbean {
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
     * ttl is in minutes.
     */
    public static class DataBean {
        private String token;
        /**
         * Minutes, so multiply by 60 000 to get milliseconds. For example, ttl 120 is 7 200 000
         * ms, which is two hours.
         */
        private int ttl;
        /**
         * An int flag rather than a boolean; it stays 0 when never set.
         */
        private int is_vip;
        /**
         * Kept as received text, and nothing here parses it into a date.
         */
        private String vip_time;
        /**
         * Null until setUser is called, or when the reply has no user object.
         */
        private UserBean user;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getTtl() {
            return ttl;
        }

        public void setTtl(int ttl) {
            this.ttl = ttl;
        }

        public int getIs_vip() {
            return is_vip;
        }

        public void setIs_vip(int is_vip) {
            this.is_vip = is_vip;
        }

        public String getVip_time() {
            return vip_time;
        }

        public void setVip_time(String vip_time) {
            this.vip_time = vip_time;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Nested inside DataBean, so it is reached as getData().getUser().
         */
        public static class UserBean {
            private int id;
            private String user_name;
            private String user_mobile;
            private int user_level;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getUser_name() {
                return user_name;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public String getUser_mobile() {
                return user_mobile;
            }

            public void setUser_mobile(String user_mobile) {
                this.user_mobile = user_mobile;
            }

            public int getUser_level() {
                return user_level;
            }

            public void setUser_level(int user_level) {
                this.user_level = user_level;
            }
        }
    }
}
