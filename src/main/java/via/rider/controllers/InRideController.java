package via.rider.controllers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tcl.lyon.R;
import via.rider.components.map.InRideView;
import via.rider.frontend.response.TipOption;
import via.rider.frontend.response.TippingInfoResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * Drives the view shown while the rider is on board, with the toolbar above it; the in-ride part
 * of the screen is active while that view is shown. It keeps the tip options of the ride the last
 * tipping-info request returned.
 */
public class InRideController {

    private static final ViaLogger logger = ViaLogger.getLogger(InRideController.class);

    private final InRideView inRideView;
    private final ToolbarController toolbarController;
    @Nullable
    private TippingInfoResponse tippingInfo;
    /* The texts of the enjoy-the-ride view, by key, as the server last sent them */
    private Map<String, String> enjoyTheRideStrings = Collections.emptyMap();

    public InRideController(InRideView inRideView, ToolbarController toolbarController) {
        this.inRideView = inRideView;
        this.toolbarController = toolbarController;
    }

    public boolean isActive() {
        return inRideView.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the enjoy-the-ride texts the server sent (the map screen's ride event router posts them)
     * and puts them in the in-ride view, one a line; an answer without texts leaves the last ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(EnjoyTheRideStringsResponse response) {
        if (response != null && response.getStrings() != null) {
            enjoyTheRideStrings = response.getStrings();
            logger.debug("enjoy the ride strings: " + enjoyTheRideStrings.size());
            ((TextView) inRideView.findViewById(R.id.tvEnjoyTheRide)).setText(TextUtils.join("\n", enjoyTheRideStrings.values()));
        }
    }

    /**
     * The in-ride view shows the enjoy-the-ride texts while the rider is on board (when the server
     * sent any) and goes once the rider is not.
     */
    public void setOnBoard(boolean onBoard) {
        if (!onBoard || !enjoyTheRideStrings.isEmpty()) {
            inRideView.setVisibility(onBoard ? View.VISIBLE : View.GONE);
        }
    }

    public Map<String, String> getEnjoyTheRideStrings() {
        return enjoyTheRideStrings;
    }

    public void onHeartbeatError(APIError error) {
        logger.warning("heartbeat error: " + error);
    }

    public void onTippingInfo(TippingInfoResponse response) {
        logger.debug("TIPPING_DEBUG, tipping info for ride " + response.getRideId());
        this.tippingInfo = response;
        // the in-ride view offers the tip options: the server's title, then each option's text
        List<String> options = new ArrayList<>();
        if (response.getOptions() != null) {
            for (TipOption option : response.getOptions()) {
                options.add(option.getText());
            }
        }
        ((TextView) inRideView.findViewById(R.id.tvTippingInfo)).setText(response.getTitle() + "\n" + TextUtils.join(" · ", options));
        inRideView.setVisibility(View.VISIBLE);
    }

    /**
     * A failed request leaves no tip options to offer.
     */
    public void onTippingInfoError(APIError error) {
        logger.warning("TIPPING_DEBUG, tipping info error: " + error);
        this.tippingInfo = null;
        inRideView.setVisibility(View.GONE);
    }
}
