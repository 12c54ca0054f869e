/*
 * Holds identity, contact, login, binding and profile values as a mutable bean that extends Entry,
 * with getters and setters that only store or return each value. Strings start as "", booleans as
 * false, and the longs and ints as 0; sex, completeVip, pushEmail, level and userStatus reach 0
 * through Java's default rather than an initializer. The error field is the only non-String
 * reference field, and it holds a live ErrorInfo that other code reads and replaces through
 * getError and setError. No method validates input or keeps fields in step with each other, so the
 * caller decides the order of setter calls and whether the result is consistent.
 */
package cn.com.drararel.model;

public class UserInfo extends Entry {
    private static final long serialVersionUID = 1L;
    private String uid = "";
    private String userName = "";
    private String phone = "";
    private String email = "";
    private String password = "";
    private String nickName = "";
    private String avatar = "";
    /**
     * Each UserInfo builds its own ErrorInfo, whose no is 0 and desc null. getError().getNo()
     * therefore returns 0 on a fresh instance without a null check; only setError(null) makes
     * getError return null.
     */
    private ErrorInfo error = new ErrorInfo();
    private String sinaId = "";
    private String token = "";
    private String deviceId = "";
    private String deviceToken = "";
    private String newPassword = "";
    private String appid = "";
    private String version = "";
    private String desc = "";
    /**
     * isLogined starts false and changes only through setLogined; nothing here ties it to token,
     * uid or password being set.
     */
    private boolean isLogined = false;
    private String qqId = "";
    private String weixinId = "";
    private String unionId = "";
    private String openId = "";
    /**
     * The five isBand flags start false and are set one by one. None is derived from the matching
     * id or contact field, so isBandEmail can be true while email is still "".
     */
    private boolean isBandPhone = false;
    private boolean isBandWeixin = false;
    private boolean isBandEmail = false;
    private boolean isBandWeibo = false;
    private boolean isBandQQ = false;
    /**
     * isValEmail is separate from isBandEmail; setting one leaves the other unchanged.
     */
    private boolean isValEmail = false;
    /**
     * openLoginJson is held as raw text; no method here parses or checks it.
     */
    private String openLoginJson = "";


    private String realname = "";
    private String birth = "";
    /**
     * sex, completeVip, pushEmail, level and userStatus are ints with no range check, so any value
     * a setter gets, including a negative one, is returned as-is.
     */
    private int sex;
    private String vip = "";
    /**
     * startTime and endTime are independent longs starting at 0; nothing here requires startTime
     * to be at or before endTime.
     */
    private long startTime = 0;
    private long endTime = 0;
    private int completeVip;
    private String industry = "";
    private String position = "";
    private String income = "";
    private String province = "";
    private String city = "";
    private String address = "";
    private int pushEmail;
    private String send = "";
    private String alert = "";
    private int level;
    private int userStatus;

    public boolean isBandEmail() {
        return isBandEmail;
    }

    public boolean isBandPhone() {
        return isBandPhone;
    }

    public boolean isBandQQ() {
        return isBandQQ;
    }

    public boolean isBandWeibo() {
        return isBandWeibo;
    }

    public boolean isBandWeixin() {
        return isBandWeixin;
    }

    /**
     * Under JavaBeans naming, isLogined and setLogined form a boolean property called logined. The
     * isBand and isValEmail pairs likewise map to properties such as bandPhone and valEmail.
     */
    public boolean isLogined() {
        return isLogined;
    }

    public int getPushEmail() {
        return pushEmail;
    }

    public boolean isValEmail() {
        return isValEmail;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBandEmail(boolean isBandEmail) {
        this.isBandEmail = isBandEmail;
    }

    public void setBandPhone(boolean isBandPhone) {
        this.isBandPhone = isBandPhone;
    }

    public void setBandQQ(boolean isBandQQ) {
        this.isBandQQ = isBandQQ;
    }

    public void setBandWeibo(boolean isBandWeibo) {
        this.isBandWeibo = isBandWeibo;
    }

    public void setBandWeixin(boolean isBandWeixin) {
        this.isBandWeixin = isBandWeixin;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * The lowercase parameter completevip is stored in completeVip and read back by
     * getCompleteVip.
     */
    public void setCompleteVip(int completevip) {
        this.completeVip = completevip;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOpenLoginJson(String openLoginJson) {
        this.openLoginJson = openLoginJson;
    }

    public String getAddress() {
        return address;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAlert() {
        return alert;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBirth() {
        return birth;
    }

    public void setPushEmail(int pushEmail) {
        this.pushEmail = pushEmail;
    }

    public int getCompleteVip() {
        return completeVip;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public String getEmail() {
        return email;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIncome() {
        return income;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }

    public String getIndustry() {
        return industry;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOpenLoginJson() {
        return openLoginJson;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getPosition() {
        return position;
    }

    public void setValEmail(boolean isValEmail) {
        this.isValEmail = isValEmail;
    }

    public String getProvince() {
        return province;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getQqId() {
        return qqId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRealname() {
        return realname;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }

    public String getSend() {
        return send;
    }

    public int getSex() {
        return sex;
    }

    public String getSinaId() {
        return sinaId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public String getVip() {
        return vip;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getWeixinId() {
        return weixinId;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Stores the given object itself, replacing the one made at construction; passing null makes
     * getError return null from then on.
     */
    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppid() {
        return appid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the held ErrorInfo rather than a copy, so calling setNo or setDesc on the result
     * changes what later getError calls see.
     */
    public ErrorInfo getError() {
        return error;
    }

    public int getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Returns the password exactly as setPassword stored it; nothing in this class hashes, masks
     * or clears it.
     */
    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Like the other String getters, it returns "" on a new instance and, after that, whatever
     * setVersion last received, including null.
     */
    public String getVersion() {
        return version;
    }
}
