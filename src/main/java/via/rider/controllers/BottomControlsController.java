/*
 * Adds four optional bottom-bar controls to the ActionBarController's top bar, bottom bar and
 * confirm button, and lets callers set each control's visibility on its own. All four setters go
 * through one static helper that skips a null view. Any of these views can be left out when the
 * controller is built, and calls for it then change nothing.
 */
package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * The bottom bar with its own controls: the passenger count, the recenter, schedule and share
 * buttons. Its passengers and bars work as the ActionBarController's.
 */
public class BottomControlsController extends ActionBarController {

    @Nullable
    private final View passengerCountView;
    @Nullable
    private final View recenterButton;
    @Nullable
    private final View scheduleButton;
    @Nullable
    private final View shareButton;

    public BottomControlsController(View topBar, View bottomBar, @Nullable View confirmButton,
                                    @Nullable View passengerCountView, @Nullable View recenterButton,
                                    @Nullable View scheduleButton, @Nullable View shareButton) {
        // The bars and the confirm button go to the ActionBarController, which then handles them,
        // so this class only stores the four extra controls.
        super(topBar, bottomBar, confirmButton);
        this.passengerCountView = passengerCountView;
        this.recenterButton = recenterButton;
        this.scheduleButton = scheduleButton;
        this.shareButton = shareButton;
    }

    public void setPassengerCountVisibility(int visibility) {
        setVisibility(passengerCountView, visibility);
    }

    public void setRecenterButtonVisibility(int visibility) {
        setVisibility(recenterButton, visibility);
    }

    public void setScheduleButtonVisibility(int visibility) {
        setVisibility(scheduleButton, visibility);
    }

    public void setShareButtonVisibility(int visibility) {
        setVisibility(shareButton, visibility);
    }

    /**
     * A null view is skipped instead of raising a NullPointerException, so screens without one of
     * these controls can still call every setter.
     */
    private static void setVisibility(@Nullable View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
