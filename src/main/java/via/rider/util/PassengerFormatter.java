package via.rider.util;

import java.util.List;

import via.rider.frontend.account.PassengerCategory;

/**
 * The passengers of a ride as analytics records them: "title:count" per passenger type, comma
 * separated, e.g. "Adult:2,Child:1".
 */
public final class PassengerFormatter {

    private PassengerFormatter() {
    }

    public static String format(List<? extends PassengerCategory> passengers) {
        if (passengers == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (PassengerCategory passenger : passengers) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(passenger.getTitle()).append(':').append(passenger.getCurrentPassengersCount());
        }
        return text.toString();
    }
}
