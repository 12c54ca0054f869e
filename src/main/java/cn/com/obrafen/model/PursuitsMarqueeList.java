/*
 * Holds the marquee line as three plain strings with getters and setters; nothing here parses or
 * defaults them, so each field stays null until its setter runs.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scrolling text line of the pursuits page: colour, size and text.
 */
public class PursuitsMarqueeList extends Entry {
    /**
     * Fixed at 1 so that serialized copies stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String color;
    private String size;
    private String texts;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTexts() {
        return texts;
    }

    public void setTexts(String texts) {
        this.texts = texts;
    }

}
