/*
 * Holds the merged bill as parsed from the server reply: an outer envelope with a status code and
 * message, and a data block with two task lists and the bill's totals. list gives one priced row
 * per task, while print_list repeats each task with its weights in content for the printed sheets.
 * Nothing here computes or checks a value, so every number is kept exactly as it was parsed. The
 * underscored names mirror the reply's keys, so renaming a field and its accessors changes the key
 * the parser binds.
 */
package qi.saoma.com.barcodereader.bean;

import java.util.List;

/**
 * Reply of merge-bill.
 */
public class MergeOrderBean {
    /**
     * The status is text, not a number, so test it with a null-safe string compare such as
     * "200".equals(getCode()), the form AlterActivity uses; an absent key leaves null.
     */
    private String code;
    private String message;
    /**
     * Null when the reply has no data key, so check it before reading the lists or totals.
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
     * Primitive totals read as 0 and lists as null when their keys are missing, so a null list and
     * an empty one must both be handled.
     */
    public static class DataBean {
        private List<ListBean> list;
        /**
         * Nothing here ties a PrintListBean to its ListBean; the id both carry is their only
         * shared field, so match by id unless the two lists are known to be in the same order.
         */
        private List<PrintListBean> print_list;
        /**
         * A double, so most decimal fractions are not held exactly; format it to the needed places
         * before showing it.
         */
        private double sum_price;
        /**
         * An absent key reads as 0, which cannot be told apart from a real count of zero.
         */
        private int sum_count;
        /**
         * Total weight arrives as ready-made text, unlike the numeric sum_price and sum_count, so
         * it must be parsed before any arithmetic.
         */
        private String sum_weight_str;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public List<PrintListBean> getPrint_list() {
            return print_list;
        }

        public void setPrint_list(List<PrintListBean> print_list) {
            this.print_list = print_list;
        }

        public double getSum_price() {
            return sum_price;
        }

        public void setSum_price(double sum_price) {
            this.sum_price = sum_price;
        }

        public int getSum_count() {
            return sum_count;
        }

        public void setSum_count(int sum_count) {
            this.sum_count = sum_count;
        }

        public String getSum_weight_str() {
            return sum_weight_str;
        }

        public void setSum_weight_str(String sum_weight_str) {
            this.sum_weight_str = sum_weight_str;
        }

        /**
         * One task of the bill; total_price = total_weight x price.
         */
        public static class ListBean {
            /**
             * An int, as PrintListBean.id and Xiangqingbean.DataBean.id are; an absent key reads
             * as 0.
             */
            private int id;
            private String customer;
            /**
             * An int here but a String in MymaDanBean, so compare it as a number in this class and
             * as text there.
             */
            private int specification_type;
            /**
             * Text, as is total_weight: by the class rule, price "2.5" and total_weight "10" give
             * total_price 25.0, but both must be parsed to check that, and Double.parseDouble
             * throws NumberFormatException on non-numeric text.
             */
            private String price;
            private String total_weight;
            private String unit;
            /**
             * The only numeric money field in a row; it is read as sent, not recomputed from price
             * and total_weight.
             */
            private double total_price;
            private String remark;
            private String shop_name;
            private String number;
            /**
             * total, number and singleton_weight are all text; parse them before any arithmetic.
             */
            private String total;
            private String singleton_weight;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCustomer() {
                return customer;
            }

            public void setCustomer(String customer) {
                this.customer = customer;
            }

            public int getSpecification_type() {
                return specification_type;
            }

            public void setSpecification_type(int specification_type) {
                this.specification_type = specification_type;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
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

            public double getTotal_price() {
                return total_price;
            }

            public void setTotal_price(double total_price) {
                this.total_price = total_price;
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

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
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
        }

        /**
         * The same task with its weights, for the printed code sheets.
         */
        public static class PrintListBean {
            private int id;
            /**
             * Date text as sent; nothing here parses it into a date.
             */
            private String created_at;
            private String company;
            /**
             * The same int form as ListBean.specification_type.
             */
            private int specification_type;
            /**
             * One string per weight entry; null when the key is absent, empty when the array is.
             */
            private List<String> content;
            private String price;
            private String unit;
            private String remark;
            private String number;
            private String shop_name;
            private String customer;
            private String total;
            /**
             * There is no total_price here, so a priced total for a printed task has to come from
             * the matching ListBean.
             */
            private String total_weight;
            private String singleton_weight;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public String getCompany() {
                return company;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public int getSpecification_type() {
                return specification_type;
            }

            public void setSpecification_type(int specification_type) {
                this.specification_type = specification_type;
            }

            public List<String> getContent() {
                return content;
            }

            public void setContent(List<String> content) {
                this.content = content;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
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

            public String getTotal() {
                return total;
            }

            public void setTotal(String total) {
                this.total = total;
            }

            public String getTotal_weight() {
                return total_weight;
            }

            public void setTotal_weight(String total_weight) {
                this.total_weight = total_weight;
            }

            public String getSingleton_weight() {
                return singleton_weight;
            }

            public void setSingleton_weight(String singleton_weight) {
                this.singleton_weight = singleton_weight;
            }
        }
    }
}
