package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.booking.wav.WavInfo;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.Favorite;

/**
 * Drives the booking's profile and payment panel and the wheelchair-accessible (WAV) button
 * beside it, and tells the map how much of its top and bottom these views cover.
 */
public class BookingController3 {

    private static final ViaLogger logger = ViaLogger.getLogger(BookingController3.class);

    private final View topView;
    private final View profilePaymentView;
    @Nullable
    private final View wavButton;

    private List<Favorite> favorites = new ArrayList<>();
    private WavInfo wavInfo;
    private boolean wavChecked;
    private boolean showTop = true;
    private boolean showBottom = true;
    private boolean showButtons = true;

    public BookingController3(View topView, View profilePaymentView, @Nullable View wavButton) {
        this.topView = topView;
        this.profilePaymentView = profilePaymentView;
        this.wavButton = wavButton;
    }

    /**
     * Which of the top view, the bottom panel and the buttons count in the insets.
     */
    public void configure(boolean showTop, boolean showBottom, boolean showButtons) {
        this.showTop = showTop;
        this.showBottom = showBottom;
        this.showButtons = showButtons;
    }

    public int getTopInset() {
        return showTop && topView.getVisibility() == View.VISIBLE ? topView.getHeight() : 0;
    }

    public int getBottomInset() {
        return showBottom && profilePaymentView.getVisibility() == View.VISIBLE ? profilePaymentView.getHeight() : 0;
    }

    public int getButtonsInset() {
        return showButtons && wavButton != null && wavButton.getVisibility() == View.VISIBLE ? wavButton.getHeight() : 0;
    }

    public void showProfilePayment(List<Favorite> favorites, boolean animate, boolean optInAll) {
        this.favorites = favorites != null ? favorites : new ArrayList<>();
        profilePaymentView.setVisibility(View.VISIBLE);
    }

    public void setProfilePaymentEnabled(boolean enabled) {
        profilePaymentView.setEnabled(enabled);
    }

    /**
     * The account could not be loaded: the profile and payment shown may be stale, so they can't
     * be changed until it loads.
     */
    public void handleAccountError(APIError error) {
        logger.warning("account error: " + error);
        setProfilePaymentEnabled(false);
    }

    public void showWavButton(boolean checked, WavInfo wavInfo) {
        this.wavChecked = checked;
        this.wavInfo = wavInfo;
        setWavButtonVisible(wavInfo != null);
        if (wavButton != null) {
            wavButton.setActivated(checked);
        }
    }

    public void setWavButtonVisible(boolean visible) {
        if (wavButton != null) {
            wavButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
