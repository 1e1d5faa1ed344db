/*
 * Stacks a passenger picker above a confirm button and a cancel button, all built in code. bind
 * fills the picker from the response's plus-one types and takes starting counts from the given
 * selection. The confirm listener reads the picker only when tapped, so it reflects every change
 * made after bind. The setters return the sheet so calls can be chained, and each one replaces
 * that button's earlier listener.
 */
package via.rider.components.passengers;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.List;

import tcl.lyon.R;
import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.entity.passenger.PassengerType;
import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The bottom sheet for changing the passengers of a booked ride: the passenger types offered, a
 * confirm button that hands the checked ones to the listener, and a close button.
 */
public class PassengerChangeSheet extends LinearLayout {

    private final PassengerSelectionView selection;
    private final Button closeButton;
    private final Button confirmButton;

    public PassengerChangeSheet(Context context) {
        super(context);
        setOrientation(VERTICAL);
        selection = new PassengerSelectionView(context);
        addView(selection);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.confirm);
        addView(confirmButton);
        closeButton = new Button(context);
        closeButton.setText(R.string.cancel);
        addView(closeButton);
    }

    public PassengerChangeSheet bind(PassengerTypesResponse response, @Nullable List<? extends PassengerCategory> selectedPassengers) {
        selection.setPassengerTypes(response.getPlusOneType(), selectedPassengers);
        return this;
    }

    public PassengerChangeSheet setOnCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
        return this;
    }

    public PassengerChangeSheet setOnPassengersSelectedListener(ActionCallback<List<PassengerType>> listener) {
        // getPassengers builds a new list on each tap, so the callback gets the counts at that
        // moment rather than at registration.
        confirmButton.setOnClickListener(v -> listener.call(selection.getPassengers()));
        return this;
    }
}
