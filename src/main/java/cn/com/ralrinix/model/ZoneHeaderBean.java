/*
 * Header row for an indexed city list: it holds city names and a display tag, and opts out of the
 * base class's pinyin handling.
 */
package cn.com.ralrinix.model;

import java.util.List;

/**
 * 描述：城市头部
 */

public class ZoneHeaderBean extends BaseIndexPinyinBean {
    private List<String> cityList;//城市列表
    private String suspensionTag;//显示的tag

    public List<String> getCityList() {
        return cityList;
    }

    @Override
    public String getSuspensionTag() {
        return suspensionTag;
    }

    /**
     * Returns this, so setters can be chained after the no-argument constructor.
     */
    public ZoneHeaderBean setCityList(List<String> cityList) {
        this.cityList = cityList;
        return this;
    }

    public ZoneHeaderBean setSuspensionTag(String suspensionTag) {
        this.suspensionTag = suspensionTag;
        return this;
    }

    public ZoneHeaderBean(List<String> cityList, String suspensionTag, String indexBarTag) {

        this.cityList = cityList;
        this.suspensionTag = suspensionTag;
        // The index-bar tag goes to the inherited setter rather than to a field of this class.
        setBaseIndexTag(indexBarTag);
    }

    public ZoneHeaderBean() {

    }

    @Override
    public boolean isNeedToPinyin() {
        return false;
    }

    /**
     * Always null, so any caller of getTarget must handle null for header rows.
     */
    @Override
    public String getTarget() {
        return null;
    }
}
