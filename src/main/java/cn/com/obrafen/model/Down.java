/*
 * Carries only a success flag beyond what Entry holds; the flag defaults to false, so an instance
 * that was never set reads as failure.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of the download-list request.
 */
public class Down extends Entry {
    private static final long serialVersionUID = 1L;

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
