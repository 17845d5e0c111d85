/*
 * Carries token and ttl at top level beside code and message, not inside a data block.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Reply of tokens-refresh: the new token and its lifetime in minutes.
 */
public class RefreshToken {
    private String code;
    private String message;
    private String token;
    /**
     * Minutes, as the class comment says: ttl 120 means two hours, or 7,200,000 ms; an absent key
     * leaves 0.
     */
    private int ttl;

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
}
