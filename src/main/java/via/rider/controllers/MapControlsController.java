package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Drives the controls laid over the map: the overlay that dims it while a proposal loads or is
 * booked, and the wheelchair-accessible (WAV) toggle.
 */
public class MapControlsController {

    private final View overlay;
    @Nullable
    private final View wavButton;

    public MapControlsController(View overlay, @Nullable View wavButton) {
        this.overlay = overlay;
        this.wavButton = wavButton;
    }

    public void setMapOverlayShown(boolean shown) {
        overlay.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setWavEnabled(boolean enabled) {
        if (wavButton != null) {
            wavButton.setActivated(enabled);
        }
    }

    public void updateState(ProposalController.State state) {
        setMapOverlayShown(state == ProposalController.State.LOADING || state == ProposalController.State.BOOKING);
    }
}
