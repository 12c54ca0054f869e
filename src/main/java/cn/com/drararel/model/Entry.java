package cn.com.drararel.model;

import java.io.Serializable;

/**
 * Base of every data model that a request fills and hands to a DataCallback.
 */
public class Entry implements Serializable {
    private static final long serialVersionUID = 1L;
}
