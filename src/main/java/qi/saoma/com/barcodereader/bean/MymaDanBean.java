/*
 * Holds the share-detail reply: a status envelope around one task whose values all arrive as text,
 * including price, totals and the type flag. It shares many field names with MergeOrderBean's rows
 * but not their Java types, so code moving values between the two must convert them rather than
 * copy them.
 */
package qi.saoma.com.barcodereader.bean;

import java.util.List;

/**
 * Reply of share-detail (one task with its weights).
 */
public class MymaDanBean {
    /**
     * Text status; compare it as a string, null-safely.
     */
    private String code;
    private String message;
    /**
     * Null when the reply has no data key, so check it before use.
     */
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
     * specification_type is a string here: "1" = weights recorded one by one.
     */
    public static class DataBean {
        /**
         * add_time and created_at are separate keys, both kept as raw text.
         */
        private String add_time;
        private String company;
        /**
         * The weights as text, one per entry; null if the key is missing.
         */
        private List<String> content;
        private String created_at;
        private String customer;
        private String number;
        private String price;
        private String remark;
        private String shop_name;
        private String singleton_weight;
        /**
         * A String here but an int in MergeOrderBean, so test it with
         * "1".equals(getSpecification_type()); comparing it to the number 1 does not compile, and
         * a null value is then simply not type 1.
         */
        private String specification_type;
        private String total;
        /**
         * Text here, but a double in MergeOrderBean.ListBean; Double.parseDouble("25.0") gives
         * 25.0, while empty or non-numeric text throws NumberFormatException.
         */
        private String total_price;
        /**
         * total_weight and singleton_weight are text too; a value such as "10.5" must be parsed
         * before arithmetic.
         */
        private String total_weight;
        private String unit;
        /**
         * Text even though it holds an id.
         */
        private String user_id;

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

        public List<String> getContent() {
            return content;
        }

        public void setContent(List<String> content) {
            this.content = content;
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

        public String getShop_name() {
            return shop_name;
        }

        public void setShop_name(String shop_name) {
            this.shop_name = shop_name;
        }

        public String getSingleton_weight() {
            return singleton_weight;
        }

        public void setSingleton_weight(String singleton_weight) {
            this.singleton_weight = singleton_weight;
        }

        public String getSpecification_type() {
            return specification_type;
        }

        public void setSpecification_type(String specification_type) {
            this.specification_type = specification_type;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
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

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
