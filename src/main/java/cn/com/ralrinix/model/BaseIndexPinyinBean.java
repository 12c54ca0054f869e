package cn.com.ralrinix.model;

/**
 * A row of an indexed list (A-Z side bar with sticky group titles): baseIndexTag is the index
 * letter shown for the row's group, baseIndexPinyin the pinyin of getTarget() used for sorting.
 * Rows whose tag is set directly return false from isNeedToPinyin().
 */
public abstract class BaseIndexPinyinBean {
    private String baseIndexTag;
    private String baseIndexPinyin;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public BaseIndexPinyinBean setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
        return this;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    /** Title of the sticky group header above this row. */
    public String getSuspensionTag() {
        return baseIndexTag;
    }

    public boolean isShowSuspension() {
        return true;
    }

    public boolean isNeedToPinyin() {
        return true;
    }

    /** The text the index letter is taken from. */
    public abstract String getTarget();
}
