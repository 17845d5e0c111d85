/*
 * Reply holder for a list of scan presets: a status code, a message and a list of DataBean
 * entries. Each entry has ids, a name, a few strings, and many int counts and flags for a main
 * value, a kg value, bag weight and skin weight, plus an add value. DataBean also carries a
 * checked flag with its own accessors.
 */
package qi.saoma.com.barcodereader.bean;

import java.util.List;

public class ScanPresetListData {

    /**
     * code is a String, so callers compare it as text.
     */
    private String code;
    private String message;
    /**
     * Stays null unless setData is called, so getData can return null rather than an empty list.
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
     * Static, so an instance needs no enclosing ScanPresetListData and can be created on its own.
     */
    public static class DataBean {

        private int id;
        private int uid;
        private String name;
        private String intercept;
        /**
         * Start, cut and decimal counts form one group; the same trio repeats for kg, bag weight
         * and skin weight below, and each count defaults to 0 when never set.
         */
        private int startNum;
        private int cutNum;
        private int decimalNum;
        /**
         * The is-prefixed fields are ints, not booleans, so callers test them against a number; an
         * unset flag is 0.
         */
        private int isRounding;
        private int isKg;
        private int kgDecimalNum;
        private int kgIsRounding;
        /**
         * start and decimal are Strings kept beside the int counts startNum and decimalNum; each
         * pair is set independently of the other.
         */
        private String start;
        private String decimal;
        private int isAdd;
        /**
         * The only double field; it defaults to 0.0.
         */
        private double addValue;
        private int isSetBagWeight;
        private int bagWeightStartNum;
        private int bagWeightCutNum;
        private int bagWeightDecimalNum;
        private int skinWeightStartNum;
        private int skinWeightCutNum;
        private int skinWeightDecimalNum;
        private int len;

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getIntercept() {
            return intercept;
        }

        public void setIntercept(String intercept) {
            this.intercept = intercept;
        }

        public String getDecimal() {
            return decimal;
        }

        public void setDecimal(String decimal) {
            this.decimal = decimal;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getStartNum() {
            return startNum;
        }

        public void setStartNum(int startNum) {
            this.startNum = startNum;
        }

        public int getCutNum() {
            return cutNum;
        }

        public void setCutNum(int cutNum) {
            this.cutNum = cutNum;
        }

        public int getDecimalNum() {
            return decimalNum;
        }

        public void setDecimalNum(int decimalNum) {
            this.decimalNum = decimalNum;
        }

        public int getIsRounding() {
            return isRounding;
        }

        public void setIsRounding(int isRounding) {
            this.isRounding = isRounding;
        }

        public int getIsKg() {
            return isKg;
        }

        public void setIsKg(int isKg) {
            this.isKg = isKg;
        }

        public int getKgIsRounding() {
            return kgIsRounding;
        }

        public void setKgIsRounding(int kgIsRounding) {
            this.kgIsRounding = kgIsRounding;
        }

        public int getKgDecimalNum() {
            return kgDecimalNum;
        }

        public void setKgDecimalNum(int kgDecimalNum) {
            this.kgDecimalNum = kgDecimalNum;
        }

        public int getIsAdd() {
            return isAdd;
        }

        public void setIsAdd(int isAdd) {
            this.isAdd = isAdd;
        }

        public double getAddValue() {
            return addValue;
        }

        public void setAddValue(double addValue) {
            this.addValue = addValue;
        }

        public int getIsSetBagWeight() {
            return isSetBagWeight;
        }

        public void setIsSetBagWeight(int isSetBagWeight) {
            this.isSetBagWeight = isSetBagWeight;
        }

        public int getBagWeightStartNum() {
            return bagWeightStartNum;
        }

        public void setBagWeightStartNum(int bagWeightStartNum) {
            this.bagWeightStartNum = bagWeightStartNum;
        }

        public int getBagWeightCutNum() {
            return bagWeightCutNum;
        }

        public void setBagWeightCutNum(int bagWeightCutNum) {
            this.bagWeightCutNum = bagWeightCutNum;
        }

        public int getBagWeightDecimalNum() {
            return bagWeightDecimalNum;
        }

        public void setBagWeightDecimalNum(int bagWeightDecimalNum) {
            this.bagWeightDecimalNum = bagWeightDecimalNum;
        }

        public int getSkinWeightStartNum() {
            return skinWeightStartNum;
        }

        public void setSkinWeightStartNum(int skinWeightStartNum) {
            this.skinWeightStartNum = skinWeightStartNum;
        }

        public int getSkinWeightCutNum() {
            return skinWeightCutNum;
        }

        public void setSkinWeightCutNum(int skinWeightCutNum) {
            this.skinWeightCutNum = skinWeightCutNum;
        }

        public int getSkinWeightDecimalNum() {
            return skinWeightDecimalNum;
        }

        public void setSkinWeightDecimalNum(int skinWeightDecimalNum) {
            this.skinWeightDecimalNum = skinWeightDecimalNum;
        }

        /**
         * Declared after the accessors but still a field of every DataBean; it stays false until
         * setChecked is called.
         */
        private boolean isChecked;

        /**
         * Under bean naming, isChecked and setChecked expose this field as the property checked,
         * not isChecked.
         */
        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public int getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }
    }
}
