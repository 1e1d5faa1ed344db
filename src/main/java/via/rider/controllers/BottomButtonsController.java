package via.rider.controllers;

import android.view.View;
import android.widget.RelativeLayout;

import via.rider.components.CustomButton;

/**
 * The bottom buttons of the map screen as built with the toolbar and the accepted-ride sheet:
 * the pickup, dropoff and confirm buttons, with the sheet's header as the proposal button and the
 * sheet as the view that takes over once a ride is accepted. It is the PickupDropoffController.
 */
public class BottomButtonsController extends PickupDropoffController {

    public BottomButtonsController(CustomButton pickupButton, CustomButton dropoffButton, CustomButton confirmButton,
                                   View toolbarContainer, View sheetView, View sheetHeader, RelativeLayout container) {
        super(pickupButton, dropoffButton, confirmButton, toolbarContainer.getPaddingBottom(), sheetHeader, sheetView, container);
    }
}
