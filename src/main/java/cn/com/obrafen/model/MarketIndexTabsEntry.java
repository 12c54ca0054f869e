/*
 * Settings entry with three public int flags, each defaulting to 1, that choose which
 * important-market tabs are shown.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

/**
 * @description: market index 重要市场tabs显示的内容选择
 */

public class MarketIndexTabsEntry extends Entry {

    private static final long serialVersionUID = 1L;

    /**
     * 市场概览
     */
    public int overview = 1;

    /**
     * market市场新闻tab
     */
    public int news = 1;

    /**
     * 重要个股
     */
    public int stocks = 1;

}
