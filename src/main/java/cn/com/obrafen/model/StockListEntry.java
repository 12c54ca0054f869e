package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of stock or index quotes.
 */
public class StockListEntry extends Entry {
    private static final long serialVersionUID = 1L;

    public List<StockEntry> stockList = new ArrayList<StockEntry>();

    /** One quote: names and codes of the product and its market, price, change and time. */
    public static class StockEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        public String time;
        public String date;
        public String name;
        public String index;
        public String changePercentage;
        public String changeInfo;
        public double change;
        public String allCode;
        public String proCode;
        public String currentPrice;
        public String enFinanceMic;
        public String trans;
        public String bourseName;
        public String bourseCode;
        public boolean isHKStock;
        public String hqTypeCode;
        public String indexCNName;
        public String indexENName;
    }
}
