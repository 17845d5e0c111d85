/*
 * Parses the simple task-detail reply into a status envelope and one small data block with the
 * task's id, time, shop and customer.
 */
package qi.saoma.com.barcodereader.bean;

/**
 * Reply of user/task-detail-simple (the fields the merged bill needs).
 */
public class Xiangqingbean {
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

    public static class DataBean {
        /**
         * An int, as in MergeOrderBean.ListBean, so an absent key reads as 0 rather than null.
         */
        private int id;
        /**
         * Raw text; nothing here parses it into a date.
         */
        private String add_time;
        /**
         * shop_name and customer use the same key names as the merged bill's rows, so they can be
         * copied across without conversion.
         */
        private String shop_name;
        private String customer;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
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
    }
}
