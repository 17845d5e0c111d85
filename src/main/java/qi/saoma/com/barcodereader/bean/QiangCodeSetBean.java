/*
 * Plain getter-and-setter holder for one settings record: user id, shop name, type, and several
 * count and weight values.
 */
package qi.saoma.com.barcodereader.bean;

public class QiangCodeSetBean {

    /**
     * Every field except type is a String, so values such as start_num or tare_weight must be
     * parsed by whoever reads them; any field never set stays null.
     */
    private String userid;
    private String shop_name;
    private String start_num;
    private String cut_num;
    private String decimal_num;
    /**
     * The only int field; it reads 0 until setType is called.
     */
    private int type;
    private String weight_add;
    private String packet_weight;
    private String tare_weight;
    private String kg_decimal;
    private String code_num;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getStart_num() {
        return start_num;
    }

    public void setStart_num(String start_num) {
        this.start_num = start_num;
    }

    public String getCut_num() {
        return cut_num;
    }

    public void setCut_num(String cut_num) {
        this.cut_num = cut_num;
    }

    public String getDecimal_num() {
        return decimal_num;
    }

    public void setDecimal_num(String decimal_num) {
        this.decimal_num = decimal_num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWeight_add() {
        return weight_add;
    }

    public void setWeight_add(String weight_add) {
        this.weight_add = weight_add;
    }

    public String getPacket_weight() {
        return packet_weight;
    }

    public void setPacket_weight(String packet_weight) {
        this.packet_weight = packet_weight;
    }

    public String getTare_weight() {
        return tare_weight;
    }

    public void setTare_weight(String tare_weight) {
        this.tare_weight = tare_weight;
    }

    public String getKg_decimal() {
        return kg_decimal;
    }

    public void setKg_decimal(String kg_decimal) {
        this.kg_decimal = kg_decimal;
    }

    public String getCode_num() {
        return code_num;
    }

    public void setCode_num(String code_num) {
        this.code_num = code_num;
    }
}
