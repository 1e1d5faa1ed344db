package via.rider.util;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Amounts in cents and currencies as Google Pay takes them: 1250 as "12.50", and "USD".
 */
public final class MoneyUtils {

    private MoneyUtils() {
    }

    public static String format(Number amountInCents) {
        return amountInCents == null ? null : BigDecimal.valueOf(amountInCents.longValue()).movePointLeft(2).toPlainString();
    }

    public static String format(String currencyCode) {
        return currencyCode == null ? null : currencyCode.toUpperCase(Locale.US);
    }
}
