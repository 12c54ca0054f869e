package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags for the user's recommendations: those of the reading history and of followed columns.
 */
public class UserRecommendEntry extends Entry {
    private static final long serialVersionUID = 1L;

    public List<String> reading_history_tags = new ArrayList<String>();
    public List<String> following_tags = new ArrayList<String>();
}
