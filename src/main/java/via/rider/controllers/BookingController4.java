package via.rider.controllers;

import android.view.View;

import via.rider.components.map.AcceptedProposalView;

/**
 * The accepted-ride sheet controller as the map screen's booking steps name it; it is the
 * AcceptedProposalController.
 */
public class BookingController4 extends AcceptedProposalController {

    public BookingController4(AcceptedProposalView sheetView, View supportButton) {
        super(sheetView, supportButton);
    }
}
