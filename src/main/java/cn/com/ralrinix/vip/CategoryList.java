package cn.com.ralrinix.vip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Choices of a profile field that the wheel pickers offer (income, job): a list of items, each
 * with an id, a name and its sub-items.
 */
public class CategoryList implements Serializable {

    /** One field's choices. */
    public static class ParentCategory implements Serializable {
        public List<CategoryItem> items = new ArrayList<CategoryItem>();
    }

    /** One choice and, for two-level fields, its sub-choices. */
    public static class CategoryItem implements Serializable {
        public String id;
        public String name;
        public List<CategoryItem> children = new ArrayList<CategoryItem>();
    }
}
