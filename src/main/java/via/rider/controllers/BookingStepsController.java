package via.rider.controllers;

import android.view.View;

import via.rider.infra.logging.ViaLogger;

/**
 * Drives the steps indicator of the booking: step 0 sets the pickup, step 1 the dropoff, and
 * later steps the rest of the booking. A header above the steps names the current one.
 */
public class BookingStepsController {

    private static final ViaLogger logger = ViaLogger.getLogger(BookingStepsController.class);

    public static final int STEP_PICKUP = 0;
    public static final int STEP_DROPOFF = 1;

    private final View stepsView;
    private final View headerView;
    private int currentStep = STEP_PICKUP;

    public BookingStepsController(View stepsView, View headerView) {
        this.stepsView = stepsView;
        this.headerView = headerView;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public boolean isPickupStep() {
        return currentStep == STEP_PICKUP;
    }

    public boolean isDropoffStep() {
        return currentStep == STEP_DROPOFF;
    }

    /**
     * Steps below the first are not taken.
     */
    public void setStep(int step, boolean animate, boolean notify) {
        currentStep = Math.max(STEP_PICKUP, step);
        if (notify) {
            logger.debug("booking step " + currentStep);
        }
        if (animate) {
            stepsView.animate().alpha(1f).start();
        }
    }

    public void setStepsVisibility(int visibility) {
        stepsView.setVisibility(visibility);
    }

    public void setHeaderVisibility(int visibility) {
        headerView.setVisibility(visibility);
    }
}
