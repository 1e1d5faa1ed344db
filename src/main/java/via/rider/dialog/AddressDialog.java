/*
 * Builds a plain-text summary of a ride for a dialog and rebuilds it whenever a settable value
 * changes. The constructor fixes the ride response and writes the first text. Each setter stores
 * its value and then calls refreshText, so the message always reflects the latest values of all
 * four inputs.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import tcl.lyon.R;
import via.rider.components.ProposalView;
import via.rider.frontend.response.RideStateResponse;

/**
 * The debug menu's view of the current ride: its id and status, the extra price, whether booking
 * is on, and the vehicle marker's details.
 */
public class AddressDialog extends ProposalView {

    /**
     * May be null; then the id and status lines are left out and only the settable values are
     * shown.
     */
    @Nullable
    private final RideStateResponse response;
    private float extraPrice;
    private boolean bookingActive;
    @Nullable
    private String markerDetails;

    public AddressDialog(@NonNull Activity activity, @Nullable RideStateResponse response) {
        super(activity);
        this.response = response;
        setTitleText("Ride state");
        setPositiveButton(activity.getString(R.string.ok), null);
        refreshText();
    }

    public void setExtraPrice(float extraPrice) {
        this.extraPrice = extraPrice;
        refreshText();
    }

    public void setBookingActive(boolean bookingActive) {
        this.bookingActive = bookingActive;
        refreshText();
    }

    public void setMarkerDetails(@Nullable String markerDetails) {
        this.markerDetails = markerDetails;
        refreshText();
    }

    /**
     * Rebuilds the whole message from scratch each time. For example, with no response, extraPrice
     * 3.5 and booking off, the text is "extra price: 3.50" and "booking active: false" on two
     * lines.
     */
    private void refreshText() {
        StringBuilder text = new StringBuilder();
        if (response != null) {
            text.append("ride id: ").append(response.getRideId()).append('\n')
                    .append("status: ").append(response.getRideStatus()).append('\n');
        }
        // Locale.US keeps the decimal separator a dot whatever the device's language.
        text.append(String.format(Locale.US, "extra price: %.2f", extraPrice)).append('\n')
                .append("booking active: ").append(bookingActive);
        if (markerDetails != null) {
            text.append('\n').append("vehicle: ").append(markerDetails);
        }
        setMessageText(text.toString());
    }
}
