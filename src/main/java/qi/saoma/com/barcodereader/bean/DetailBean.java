/*
 * Holds one task record in the shape of a detail reply: an outer code and message around a
 * DataBean. The DataBean has the task's company, number, shop, customer, unit, price, totals,
 * remark, specification type, creation time, mid and the list of weights. Only DataBean is
 * Serializable, so the inner record can be written out but the outer wrapper cannot. Every value
 * is kept as a string, and nothing here computes total or total_weight from list.
 */
package qi.saoma.com.barcodereader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A task record as kept on the device; list holds the weights.
 */
public class DetailBean {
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
     * Uses a fixed serialVersionUID of 1, so stored records stay readable after new fields are
     * added. Removing a field or changing its type can still break reading them back.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String company;
        private String number;
        private String shop_name;
        private String customer;
        private String unit;
        private String price;
        /**
         * total and total_weight are stored exactly as given. When the weights in list change, the
         * caller has to recompute both.
         */
        private String total;
        private String singleton_weight;
        private String total_weight;
        private String remark;
        /**
         * This is a String here, while Mainbean.DataBean keeps specification_type as an int, so
         * copying between the two needs a conversion.
         */
        private String specification_type;
        private String created_at;
        /**
         * The weights as strings. The list object itself must be serializable, as ArrayList is, or
         * serializing the record throws NotSerializableException.
         */
        private List<String> list;
        private String mid;

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getShop_name() {
            return shop_name;
        }

        public void setShop_name(String shop_name) {
            this.shop_name = shop_name;
        }

        public String getCustomer() {
            return customer;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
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

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getSingleton_weight() {
            return singleton_weight;
        }

        public void setSingleton_weight(String singleton_weight) {
            this.singleton_weight = singleton_weight;
        }

        public String getTotal_weight() {
            return total_weight;
        }

        public void setTotal_weight(String total_weight) {
            this.total_weight = total_weight;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getSpecification_type() {
            return specification_type;
        }

        public void setSpecification_type(String specification_type) {
            this.specification_type = specification_type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }
    }
}
