package via.rider.input.card;

/**
 * The expiry date entered for a card.
 */
public class ExpiryDateInput {

    private final int month;
    private final int year;

    public ExpiryDateInput(int month, int year) {
        this.month = month;
        this.year = year;
    }

    /** 1 to 12. */
    public int getMonth() {
        return month;
    }

    /** The full year, e.g. 2027. */
    public int getYear() {
        return year;
    }

    /** As the rider types it: "MM/YY", e.g. "04/27". */
    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%02d/%02d", month, year % 100);
    }
}
