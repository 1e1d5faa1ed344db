/*
 * Positive and negative answers are handled alike: each cancels the map activity's timer and then
 * cancels the booking, in that order.
 */
package via.rider.activities;

import via.rider.dialog.ConfirmationDialog;

class MapDialogListener implements ConfirmationDialog.Listener {
    final MapActivity mapActivity;

    MapDialogListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onPositive() {
        mapActivity.cancelTimer();
        mapActivity.cancelBooking();
    }

    @Override
    public void onNegative() {
        mapActivity.cancelTimer();
        mapActivity.cancelBooking();
    }
}
