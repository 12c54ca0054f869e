/*
 * Wraps a single string value that starts empty and is read and replaced through its two
 * accessors.
 */
package cn.com.obrafen.views.config;

import cn.com.drararel.model.Entry;

public class TextValue extends Entry {
    private static final long serialVersionUID = 1L;
    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
