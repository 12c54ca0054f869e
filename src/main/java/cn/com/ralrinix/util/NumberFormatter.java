package cn.com.ralrinix.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import cn.com.drararel.util.ListUtils;

/**
 * number format util
 *
 */
public class NumberFormatter {

    private static NumberFormatter instance;

    private NumberFormat numberFormat;

    /**
     * Uses the default locale's format with exactly one fraction digit and HALF_EVEN rounding, so
     * 1234.56 becomes "1,234.6" and 2 becomes "2.0" in an English locale.
     */
    private NumberFormatter() {
        numberFormat = DecimalFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
    }

    /**
     * Created lazily on first call and then shared by every caller.
     */
    public static NumberFormatter getInstance() {
        if (instance == null) {
            instance = new NumberFormatter();
        }
        return instance;
    }

    /**
     * Formats the value with exactly one fractional digit.
     */
    public String format(double money) {
        return numberFormat.format(money);
    }

    /**
     * Parses the string and formats it with exactly one fractional digit;
     * returns "0.00" if it cannot be parsed.
     */
    public String formatString(String money) {
        try {
            double i = ListUtils.toDouble(money);
            return numberFormat.format(i);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "0.00";
    }

}
