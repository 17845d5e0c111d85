package qi.saoma.com.barcodereader.bean;

/**
 * EventBus message, e.g. "onBackUpSuccess" or "clickhomekey".
 */
public class EventBean {
    private String msg;

    public EventBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
