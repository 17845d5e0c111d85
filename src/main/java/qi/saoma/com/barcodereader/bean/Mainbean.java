/*
 * Wraps a page of task rows: a code, a message and a list of DataBean. Each DataBean is a
 * Serializable row holding server fields, fields set only for rows built on the device, and four
 * UI flags. equals compares only id and mid. As a result, list contains, indexOf and remove, and
 * any HashSet or HashMap keyed by rows, match rows on those two fields even when every other field
 * differs.
 */
package qi.saoma.com.barcodereader.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * One page of the task list (home list or recycle bin), as answered by user/task-list.
 * Fields named after the JSON keys.
 */
public class Mainbean {
    private String code;
    private String message;
    /**
     * Null until setData is called, so check it before adding its rows to another list.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One task row. state "1" = in the recycle bin. mid, address, content, guige and the
     * flags only describe rows built on the device (local records and drafts).
     */
    public static class DataBean implements Serializable {
        /**
         * Fixed at 1 so serialized rows stay readable when fields are added. Changing a field's
         * type breaks reading them back.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Part of equals and hashCode. Changing id on a row held in a HashSet, or used as a
         * HashMap key, leaves it in the wrong bucket, and lookups then miss it.
         */
        private int id;
        private String add_time;
        private String company;
        private String created_at;
        private String customer;
        private String number;
        private String shop_name;
        private String total;
        private String total_weight;
        private String unit;
        /**
         * An int here, while DetailBean.DataBean keeps it as a String.
         */
        private int specification_type;
        private String price;
        private String remark;
        private String singleton_weight;
        /**
         * A String, so test it with "1".equals(state), which is false for null.
         */
        private String state;
        /**
         * Also part of equals and hashCode, so the warning for id applies when mid changes on a
         * row held in a hash collection.
         */
        private String mid;
        private String address;
        private String content;
        private String guige;
        /**
         * noUpload, noSave, pause and checked default to false and are left out of equals and
         * hashCode, so toggling them never changes which row a lookup finds.
         */
        private boolean noUpload;
        private boolean noSave;
        private boolean pause;
        /**
         * Not transient, so checked is serialized with the row and an on-screen selection travels
         * with it.
         */
        private boolean checked;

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

        public String getShop_name() {
            return shop_name;
        }

        public void setShop_name(String shop_name) {
            this.shop_name = shop_name;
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

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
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

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getSingleton_weight() {
            return singleton_weight;
        }

        public void setSingleton_weight(String singleton_weight) {
            this.singleton_weight = singleton_weight;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getGuige() {
            return guige;
        }

        public void setGuige(String guige) {
            this.guige = guige;
        }

        public boolean isNoUpload() {
            return noUpload;
        }

        public void setNoUpload(boolean noUpload) {
            this.noUpload = noUpload;
        }

        public boolean isNoSave() {
            return noSave;
        }

        public void setNoSave(boolean noSave) {
            this.noSave = noSave;
        }

        public boolean isPause() {
            return pause;
        }

        public void setPause(boolean pause) {
            this.pause = pause;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Rows are the same task when id and mid agree: server rows differ by id (mid is null),
         * local rows by mid (id 0 for stored records, -1 for drafts). UI flags are not compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof is false for null, so equals(null) returns false.
            if (!(o instanceof DataBean)) return false;
            DataBean other = (DataBean) o;
            // Objects.equals treats two null mids as equal, so two server rows match on id alone.
            // For example, id 7 with mid null equals another id 7 with mid null, but not id 7 with
            // mid "a".
            return id == other.id && Objects.equals(mid, other.mid);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal rows get the same hash. For
            // example, id 3 with mid null gives 93, and a non-null mid adds its String hash;
            // overflow just wraps.
            return 31 * id + (mid == null ? 0 : mid.hashCode());
        }
    }
}
