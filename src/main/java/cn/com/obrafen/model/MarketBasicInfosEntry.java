package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The market overview: one entry per market index (its quote and linked article), and the
 * company-highlight articles.
 */
public class MarketBasicInfosEntry extends Entry {
    private static final long serialVersionUID = 1L;

    public List<MarketBasicInfoEntry> marketBasicInfos = new ArrayList<MarketBasicInfoEntry>();
    public List<ArticleItem> commpanyHighlight = new ArrayList<ArticleItem>();

    /** One market index: its quote and the article linked to it (either may be null). */
    public static class MarketBasicInfoEntry implements Serializable {
        private static final long serialVersionUID = 1L;

        public StockListEntry.StockEntry stockEntry;
        public ArticleItem articleItem;
    }
}
