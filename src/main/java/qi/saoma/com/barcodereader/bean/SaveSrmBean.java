/*
 * Models one unfinished scanning draft that is written to and read back from device storage as
 * JSON, rather than a server reply. Its fields become the stored keys, so renaming or retyping one
 * means older saved drafts come back without that value.
 */
package qi.saoma.com.barcodereader.bean;

import java.util.List;

/**
 * A scanning draft kept on the device under <uid>srmdatelist (fastjson). title is the goods name;
 * state 0 = unsaved, 1 = paused.
 */
public class SaveSrmBean {
    private String add_time;
    private String company;
    private String created_at;
    private String customer;
    private String number;
    private String title;
    /**
     * An int here, while the server beans keep total as text; convert when copying between them,
     * for example with Integer.parseInt("12").
     */
    private int total;
    private String total_weight;
    /**
     * unit, price and total_weight are text as in the server beans, so they can be copied across
     * without conversion.
     */
    private String unit;
    private String price;
    private String remark;
    private String m_id;
    /**
     * Primitive, so a stored draft with no state key reads back as 0, which the class comment maps
     * to unsaved.
     */
    private int state;
    /**
     * Null in a draft saved without this key; check it before iterating.
     */
    private List<Numberbean> list;
    /**
     * A plain int with no range check; an absent key reads as 0.
     */
    private int tab;
    /**
     * Scanned strings kept apart from list; also null when absent.
     */
    private List<String> saoma_list;

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTotal_weight() {
        return total_weight;
    }

    public void setTotal_weight(String total_weight) {
        this.total_weight = total_weight;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getM_id() {
        return m_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<Numberbean> getList() {
        return list;
    }

    public void setList(List<Numberbean> list) {
        this.list = list;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public List<String> getSaoma_list() {
        return saoma_list;
    }

    public void setSaoma_list(List<String> saoma_list) {
        this.saoma_list = saoma_list;
    }
}
