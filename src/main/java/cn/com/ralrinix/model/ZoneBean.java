/*
 * One country or area entry for an indexed list. The setters return this so calls can be chained,
 * and getTarget hands the city name to BaseIndexPinyinBean as the text it indexes on.
 */
package cn.com.ralrinix.model;

/**
 * A country or area with its telephone code (zoneNum), indexed by its name.
 */
public class ZoneBean extends BaseIndexPinyinBean {
    private String city;
    private String zoneNum;

    public ZoneBean() {
    }

    public ZoneBean(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public ZoneBean setCity(String city) {
        this.city = city;
        return this;
    }

    public String getZoneNum() {
        return zoneNum;
    }

    public ZoneBean setZoneNum(String zoneNum) {
        this.zoneNum = zoneNum;
        return this;
    }

    @Override
    public String getTarget() {
        return city;
    }
}
