/*
 * Holds each user profile twice: in order in userList, and keyed by uid in userInfoMap. Both start
 * empty and have no setters. Callers fill them through the getters and must keep the two in step
 * themselves.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profiles of several users, as a list and by uid.
 */
public class Users extends Entry {
    private static final long serialVersionUID = 1L;
    private List<UserInfo> userList = new ArrayList<UserInfo>();
    private Map<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();

    public List<UserInfo> getUserList() {
        return userList;
    }

    public Map<String, UserInfo> getUserInfoMap() {
        return userInfoMap;
    }
}
