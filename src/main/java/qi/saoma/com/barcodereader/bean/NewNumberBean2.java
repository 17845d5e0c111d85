package qi.saoma.com.barcodereader.bean;

/**
 * Snapshot copy of a loaded weight, used to detect edits.
 */
public class NewNumberBean2 {
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
