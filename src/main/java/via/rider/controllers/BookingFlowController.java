package via.rider.controllers;

import android.app.Dialog;

import androidx.annotation.Nullable;

import via.rider.frontend.booking.ride.BookingDetails;

/**
 * Follows the booking flow of the map screen: the proposal chosen, the timeslot method of a
 * prescheduled booking, whether proposals are loading or shown, and the dialog the flow has open.
 */
public class BookingFlowController {

    /**
     * How the rider's timeslot was chosen (departure or arrival) for a prescheduled booking.
     */
    public static class TimeslotsConfig {
        private String selectedTimeslotMethod;

        public String getSelectedTimeslotMethod() {
            return selectedTimeslotMethod;
        }

        public void setSelectedTimeslotMethod(String selectedTimeslotMethod) {
            this.selectedTimeslotMethod = selectedTimeslotMethod;
        }
    }

    private final TimeslotsConfig timeslotsConfig = new TimeslotsConfig();
    @Nullable
    private BookingDetails selectedProposal;
    @Nullable
    private Dialog dialog;
    private boolean loading;
    private boolean shown;

    public TimeslotsConfig getTimeslotsConfig() {
        return timeslotsConfig;
    }

    @Nullable
    public BookingDetails getSelectedProposal() {
        return selectedProposal;
    }

    public void setSelectedProposal(@Nullable BookingDetails selectedProposal) {
        this.selectedProposal = selectedProposal;
        shown = selectedProposal != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isShown() {
        return shown;
    }

    public void showDialog(Dialog dialog) {
        dismissDialog();
        this.dialog = dialog;
        dialog.show();
    }

    public boolean isShowingDialog() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
