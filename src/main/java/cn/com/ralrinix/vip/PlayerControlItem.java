/*
 * Holds a title, a value and a selection flag on an Entry.
 */
package cn.com.ralrinix.vip;

import cn.com.drararel.model.Entry;

public class PlayerControlItem extends Entry {
    public String title = "1";
    public String value = "";
    public boolean selected = false;
}
