package qi.saoma.com.barcodereader.bean;

/**
 * EventBus message between screens, e.g. "刷新", "回收站刷新", "回收站删除", or "wxpay_result" with
 * the WeChat pay code in msg2.
 */
public class EventMessage {
    private String msg;
    private String msg2;

    public EventMessage(String msg) {
        this.msg = msg;
    }

    public EventMessage(String msg, String msg2) {
        this.msg = msg;
        this.msg2 = msg2;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg2() {
        return msg2;
    }
}
