package via.rider.controllers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.BoardRideClickedEvent;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.FareInfoEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.eventbus.event.TippingInfoEvent;

import via.rider.components.map.AcceptedProposalView;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.booking.location.Location2;
import via.rider.frontend.booking.ride.RideInfo2;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.BottomSheetCallback;

/**
 * Drives the sheet of an accepted ride while the rider waits for it: the ride shown on it, the
 * sheet's state (expanded, collapsed, hidden, as BottomSheetBehavior counts them), the support
 * button beside it, the passenger count, a message about the ride, and the QR scanner of QR rides.
 */
public class AcceptedProposalController {

    private static final ViaLogger logger = ViaLogger.getLogger(AcceptedProposalController.class);

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private final AcceptedProposalView sheetView;
    private final View supportButton;

    @Nullable
    private BottomSheetCallback callback;
    @Nullable
    private ActionCallback<ActionCallback<Boolean>> cameraPermissionRequest;
    private RideInfo2 rideInfo;
    private RideSupplier supplier;
    private Long rideId;
    private Integer qrCode;
    private String message;
    private int state = STATE_HIDDEN;
    private int passengersCount = 1;
    private boolean showMaskedPhone;
    private boolean wavRide;
    private boolean doEtaPredicted;
    private boolean requestEnabled = true;
    private boolean callInProgress;
    private boolean qrScannerShown;
    /* The pickup ("lat,lng") whose street view imagery was last asked for */
    private String streetViewAskedFor;

    public AcceptedProposalController(AcceptedProposalView sheetView, View supportButton) {
        this.sheetView = sheetView;
        this.supportButton = supportButton;
        // the sheet's cancel button asks the map screen to cancel the ride
        sheetView.findViewById(R.id.btnCancelRide).setOnClickListener(
                v -> ViaRiderApplication.getInstance().getEventBus().post(new CancelAcceptedProposalEvent()));
        // its fare button asks for the fare of the ride so far
        sheetView.findViewById(R.id.btnFareInfo).setOnClickListener(
                v -> ViaRiderApplication.getInstance().getEventBus().post(new FareInfoEvent(rideId)));
        // its tip button asks for the ways to tip the driver of this ride
        sheetView.findViewById(R.id.btnTipInfo).setOnClickListener(
                v -> ViaRiderApplication.getInstance().getEventBus().post(new TippingInfoEvent(rideId, null)));
        // its passenger button asks to take one more passenger along
        sheetView.findViewById(R.id.btnAddPassenger).setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus()
                .post(new PassengerCountChangeEvent(passengersCount, passengersCount + 1)));
        // its board button tells the server the rider is on board
        sheetView.findViewById(R.id.btnBoardRide).setOnClickListener(
                v -> ViaRiderApplication.getInstance().getEventBus().post(new BoardRideClickedEvent()));
        // its call button asks for the driver's masked phone, one request at a time
        sheetView.findViewById(R.id.btnCallDriver).setOnClickListener(v -> {
            if (!callInProgress) {
                callInProgress = true;
                ViaRiderApplication.getInstance().getEventBus().post(new CallDriverEvent(supplier));
            }
        });
        // its street view button opens the street view of the ride's pickup, under its address
        sheetView.findViewById(R.id.btnStreetView).setOnClickListener(v -> {
            Location2 pickup = rideInfo.getPickup().getLocation();
            ViaRiderApplication.getInstance().getEventBus().post(new OpenStreetViewEvent(pickup.getLatlng().getLat(),
                    pickup.getLatlng().getLng(), pickup.getDescription()));
        });
    }

    /* ---------- the ride ---------- */

    public void showAcceptedProposal(RideInfo2 rideInfo, RideSupplier supplier, Activity activity, Long rideId,
                                     boolean showMaskedPhone, boolean wavRide, Boolean doEtaPredicted, Integer qrCode,
                                     ActionCallback<ActionCallback<Boolean>> cameraPermissionRequest) {
        this.rideInfo = rideInfo;
        this.supplier = supplier;
        this.rideId = rideId;
        this.showMaskedPhone = showMaskedPhone;
        this.wavRide = wavRide;
        this.doEtaPredicted = Boolean.TRUE.equals(doEtaPredicted);
        this.qrCode = qrCode;
        this.cameraPermissionRequest = cameraPermissionRequest;
        if (rideInfo.getPassengers() != null) {
            passengersCount = rideInfo.getPassengers();
        }
        showLayout();
        // the board button shows while the server gives its text (the driver is at the pickup)
        TextView board = sheetView.findViewById(R.id.btnBoardRide);
        board.setText(rideInfo.getBoardRideButtonText());
        board.setVisibility(TextUtils.isEmpty(rideInfo.getBoardRideButtonText()) ? View.GONE : View.VISIBLE);
        if (state == STATE_HIDDEN) {
            setState(STATE_COLLAPSED, callback);
        }
        askStreetView(rideInfo);
    }

    /**
     * Where the server shows the street view on the boarding pass, asks Google's street view
     * metadata about the ride's pickup, once a pickup; the street view button shows only when it
     * answers that imagery is there (status OK).
     */
    private void askStreetView(RideInfo2 rideInfo) {
        Location2 pickup = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getLocation());
        if (!rideInfo.isShowGsvInBoardingPass() || pickup == null || pickup.getLatlng() == null) {
            streetViewAskedFor = null;
            sheetView.findViewById(R.id.btnStreetView).setVisibility(View.GONE);
            return;
        }
        String location = String.format(Locale.US, "%f,%f", pickup.getLatlng().getLat(), pickup.getLatlng().getLng());
        if (location.equals(streetViewAskedFor)) {
            return;
        }
        streetViewAskedFor = location;
        View button = sheetView.findViewById(R.id.btnStreetView);
        button.setVisibility(View.GONE);
        String apiKey = sheetView.getContext().getString(R.string.string_google_maps_api_key);
        new BaseRequest<Object, String>(location, response -> {
            boolean imagery = response instanceof Map && "OK".equals(((Map<?, ?>) response).get("status"));
            if (location.equals(streetViewAskedFor)) {
                button.setVisibility(imagery ? View.VISIBLE : View.GONE);
            }
        }, error -> logger.warning("street view metadata error: " + error)) {
            @Override
            protected Call<Object> createCall(String point) {
                return getApi(GoogleApi.class).getStreetViewMetadata(point, apiKey, rideInfo.getGsvHeading());
            }
        }.send();
    }

    public boolean isRideAccepted() {
        return rideInfo != null;
    }

    /**
     * The server took the proposal: the ride's id, supplier and message are kept until its details
     * are shown, and the next heartbeat may ask for the ride.
     */
    public void onProposalAccepted(AcceptProposalResponse response) {
        supplier = response.getRideSupplier();
        if (response.getRideDetails() != null) {
            rideId = response.getRideDetails().getRideId();
        }
        message = response.getAcceptProposalMessage();
        requestEnabled = true;
    }

    /**
     * The accepted ride holds the rider's attention: it is accepted and its sheet is out.
     */
    public boolean getAcceptedRide() {
        return isRideAccepted() && isShown();
    }

    public RideSupplier getSupplier() {
        return supplier;
    }

    public boolean hasVanImage() {
        return rideInfo != null && rideInfo.getVanInfo() != null;
    }

    public boolean isQrRide() {
        return qrCode != null;
    }

    /**
     * Opens the QR scanner once the camera may be used; with askAgain false a refused permission
     * is not asked for again.
     */
    public void showQrScanner(boolean askAgain) {
        if (!isQrRide()) {
            return;
        }
        if (cameraPermissionRequest != null && askAgain) {
            cameraPermissionRequest.call(granted -> qrScannerShown = Boolean.TRUE.equals(granted));
        } else {
            qrScannerShown = true;
        }
    }

    /**
     * A message the map got, such as the balance after a purchase or a promo code's words: shown
     * at once, and kept as the accepted ride's message.
     */
    public void showMessage(String message) {
        this.message = message;
        Toast.makeText(sheetView.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * A message about the accepted ride, such as a delay, or null.
     */
    public String getAcceptedIssueText() {
        return message;
    }

    public void updatePassengerCount(int count) {
        setPassengersCount(count);
    }

    public void setPassengersCount(int count) {
        this.passengersCount = count;
    }

    /**
     * A new heartbeat may ask the ride anew only once the last request was answered.
     */
    public void setRequestEnabled(boolean requestEnabled) {
        this.requestEnabled = requestEnabled;
    }

    public void onCallRequestFinished() {
        callInProgress = false;
        if (supportButton != null) {
            supportButton.setEnabled(true);
        }
    }

    /* ---------- the sheet ---------- */

    public View getSheetView() {
        return sheetView;
    }

    /**
     * The header is the sheet's first child, the part that stays out when collapsed.
     */
    public View getSheetHeader() {
        return sheetView instanceof ViewGroup && ((ViewGroup) sheetView).getChildCount() > 0
                ? ((ViewGroup) sheetView).getChildAt(0) : sheetView;
    }

    public View getProposalButton() {
        return getSheetHeader();
    }

    public View getConfirmButton() {
        return supportButton;
    }

    public void setCallback(@Nullable BottomSheetCallback callback) {
        this.callback = callback;
    }

    public void setState(int state, @Nullable BottomSheetCallback callback) {
        this.state = state;
        sheetView.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        if (callback != null) {
            callback.onStateChanged(sheetView, state);
        }
    }

    public boolean isExpanded() {
        return state == STATE_EXPANDED;
    }

    /**
     * The expanded sheet covers the map, so the map is dimmed behind it.
     */
    public boolean isOverlayRequired() {
        return isExpanded();
    }

    public boolean isShown() {
        return sheetView.getVisibility() == View.VISIBLE;
    }

    public boolean isActive() {
        return isRideAccepted() && state != STATE_HIDDEN;
    }

    /**
     * An expanded sheet goes down to its collapsed height; a hidden or collapsed one stays as it is.
     */
    public void collapse() {
        if (state == STATE_EXPANDED) {
            setState(STATE_COLLAPSED, callback);
        }
    }

    public void setEnabled(boolean enabled) {
        sheetView.setEnabled(enabled);
        if (supportButton != null) {
            supportButton.setEnabled(enabled);
        }
    }

    public void showLayout() {
        sheetView.setVisibility(View.VISIBLE);
        if (supportButton != null) {
            supportButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideLayout() {
        sheetView.setVisibility(View.GONE);
        if (supportButton != null) {
            supportButton.setVisibility(View.GONE);
        }
    }

    public void resetLayout() {
        state = STATE_HIDDEN;
        hideLayout();
    }

    public void reset() {
        rideInfo = null;
        supplier = null;
        rideId = null;
        qrCode = null;
        message = null;
        passengersCount = 1;
        qrScannerShown = false;
        callInProgress = false;
        requestEnabled = true;
        streetViewAskedFor = null;
        sheetView.findViewById(R.id.btnStreetView).setVisibility(View.GONE);
        resetLayout();
    }

    public void dismiss() {
        setState(STATE_HIDDEN, callback);
        reset();
    }
}
