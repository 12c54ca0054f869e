package cn.com.ralrinix.vip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Industries that a member can choose for the profile: a category with a name and its
 * sub-categories.
 */
public class IndustryList implements Serializable {

    public static class ParentCategory implements Serializable {
        public String name;
        public List<ParentCategory> items = new ArrayList<ParentCategory>();
    }
}
