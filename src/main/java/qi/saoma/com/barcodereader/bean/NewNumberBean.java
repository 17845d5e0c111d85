package qi.saoma.com.barcodereader.bean;

/**
 * One weight cell of the weight editor; flag "1" = added here, "2" = loaded.
 */
public class NewNumberBean {
    private String number;
    private String flag;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
