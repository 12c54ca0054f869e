package cn.com.obrafen.businessweek.market.dubao;

import java.util.Comparator;

/**
 * Orders the year groups of the dubao list newest first ("2024" before "2023"), the order in
 * which the column's articles arrive page by page; a value that is not a number goes last.
 */
public class YearComparator implements Comparator<String> {

    @Override
    public int compare(String first, String second) {
        return Long.compare(toYear(second), toYear(first));
    }

    private static long toYear(String year) {
        try {
            return Long.parseLong(year.trim());
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }
}
