package via.rider.util;

import java.util.Locale;

/**
 * Amounts and currencies as Google Pay takes them: "12.50" and "USD".
 */
public final class MoneyUtils {

    private MoneyUtils() {
    }

    public static String format(Number amount) {
        return amount == null ? null : String.format(Locale.US, "%.2f", amount.doubleValue());
    }

    public static String format(String currencyCode) {
        return currencyCode == null ? null : currencyCode.toUpperCase(Locale.US);
    }
}
