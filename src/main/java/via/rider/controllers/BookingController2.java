package via.rider.controllers;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tcl.lyon.R;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.proposal.ProposalType;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * Drives the proposal sheet of the booking flow: the proposals offered for the origin and
 * destination, the one the rider picked, its schedule and how long it stays bookable, and the
 * sheet's views (shown, expanded, enabled).
 */
public class BookingController2 {

    private static final ViaLogger logger = ViaLogger.getLogger(BookingController2.class);

    /* A proposal can be booked for this long after it arrived, and is refreshed after half of it */
    private static final long PROPOSAL_VALIDITY_MS = 60_000L;

    protected final Activity activity;
    protected final View view;

    private final Map<Long, BookingDetails> proposals = new LinkedHashMap<>();
    private Long selectedProposalId;
    private ProposalType proposalType = ProposalType.PENDING;
    private TimeslotSchedule timeslotSchedule;
    private LatLng origin;
    private LatLng destination;
    private String pickupAddressText;
    private String dropoffAddressText;
    private long receivedAt;
    private boolean shown;
    protected boolean expanded;
    private boolean locked;
    private boolean booked;
    private boolean showingProposals;

    public BookingController2(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Spoken description of a proposal: its category, pickup ETA and, with withPrice, its cost.
     */
    public static String getProposalDescription(BookingDetails details, boolean withPrice) {
        StringBuilder description = new StringBuilder();
        if (!TextUtils.isEmpty(details.getRideCategoryLabel())) {
            description.append(details.getRideCategoryLabel());
        } else if (details.getRideSupplier() != null) {
            description.append(details.getRideSupplier().toString());
        }
        if (details.getProposal() != null && details.getProposal().getRideInfo() != null) {
            if (details.getProposal().getRideInfo().getPickup() != null
                    && !TextUtils.isEmpty(details.getProposal().getRideInfo().getPickup().getEtaDescription())) {
                description.append(", ").append(details.getProposal().getRideInfo().getPickup().getEtaDescription());
            }
            Integer cost = details.getProposal().getRideInfo().getRideCost();
            if (withPrice && cost != null) {
                description.append(", ").append(String.format("%s %.2f", details.getCurrency(), cost / 100.0));
            }
        }
        return description.toString();
    }

    /* ---------- proposals ---------- */

    protected void setProposals(List<BookingDetails> bookingDetails, ProposalType type) {
        proposals.clear();
        for (BookingDetails details : bookingDetails) {
            if (details.getProposal() != null) {
                proposals.put(details.getProposal().getProposalId(), details);
            }
        }
        selectedProposalId = proposals.isEmpty() ? null : proposals.keySet().iterator().next();
        proposalType = type;
        receivedAt = System.currentTimeMillis();
        showingProposals = !proposals.isEmpty();
    }

    /**
     * Takes the proposals of a proposal answer: the main proposal first (an immediate booking of
     * the answer's supplier, in its currency; VIA where the answer names none, as a prescheduled
     * validation's), then the further options. The type follows the first option's pending flag.
     */
    public void setProposals(ProposalResponse response) {
        List<BookingDetails> details = new ArrayList<>();
        if (response.getProposal() != null) {
            details.add(new BookingDetails(PendingProposal.IMMEDIATE, response.getProposal(),
                    response.getRideSupplier() != null ? response.getRideSupplier() : RideSupplier.VIA,
                    null, false, response.getCurrencyCode(), null, false, null, null, response.getZoomInfo(), false, false, null));
        }
        if (response.getProposals() != null) {
            details.addAll(response.getProposals());
        }
        int firstOption = response.getProposal() != null ? 1 : 0;
        ProposalType type = details.size() > firstOption
                && PendingProposal.PENDING.equals(details.get(firstOption).getPendingProposal())
                ? ProposalType.PENDING : ProposalType.IMMEDIATE;
        setProposals(details, type);
    }

    @Nullable
    public BookingDetails getBookingDetails(Long proposalId) {
        return proposals.get(proposalId);
    }

    @Nullable
    public BookingDetails getProposal() {
        return selectedProposalId != null ? proposals.get(selectedProposalId) : null;
    }

    /**
     * The proposals on offer, in the server's order.
     */
    public List<BookingDetails> getProposals() {
        return new ArrayList<>(proposals.values());
    }

    /**
     * The rider picked another of the proposals on offer.
     */
    public void selectProposal(Long proposalId) {
        selectedProposalId = proposalId;
    }

    public boolean hasProposal() {
        return getProposal() != null;
    }

    public int getProposalsCount() {
        return proposals.size();
    }

    public ProposalType getProposalType() {
        return proposalType;
    }

    public void clearProposals() {
        proposals.clear();
        selectedProposalId = null;
        showingProposals = false;
    }

    public boolean isShowingProposals() {
        return showingProposals;
    }

    public void hideProposals() {
        showingProposals = false;
        hideCard();
    }

    /* ---------- validity ---------- */

    public boolean isValid() {
        return hasProposal() && System.currentTimeMillis() - receivedAt < PROPOSAL_VALIDITY_MS / 2;
    }

    /**
     * Past half its validity: still bookable but due for a refresh.
     */
    public boolean isStale() {
        long age = System.currentTimeMillis() - receivedAt;
        return hasProposal() && age >= PROPOSAL_VALIDITY_MS / 2 && age < PROPOSAL_VALIDITY_MS;
    }

    public boolean isExpired() {
        return hasProposal() && System.currentTimeMillis() - receivedAt >= PROPOSAL_VALIDITY_MS;
    }

    /**
     * A locked proposal stays as it is while the rider books it.
     */
    public void lockProposal() {
        locked = true;
    }

    public void unlockProposal() {
        locked = false;
    }

    /**
     * Leaving a proposal the rider already booked asks first.
     */
    public boolean needsCancelConfirmation() {
        return booked || locked;
    }

    public void onBookRide() {
        booked = true;
        lockProposal();
    }

    public void cancel() {
        booked = false;
        unlockProposal();
        hideProposals();
    }

    public void reset() {
        clearProposals();
        booked = false;
        locked = false;
        expanded = false;
        proposalType = ProposalType.PENDING;
        hideCard();
    }

    /* ---------- route and schedule ---------- */

    public LatLng getOrigin() {
        return origin;
    }

    public void setOrigin(LatLng origin) {
        this.origin = origin;
    }

    public LatLng getDestination() {
        return destination;
    }

    public void setDestination(LatLng destination) {
        this.destination = destination;
    }

    public String getPickupAddressText() {
        return pickupAddressText;
    }

    public void setOriginName(String originName) {
        this.pickupAddressText = originName;
    }

    public String getDropoffAddressText() {
        return dropoffAddressText;
    }

    public void updateDestination(String destinationName) {
        this.dropoffAddressText = destinationName;
    }

    public void setDestinationName(String destinationName) {
        updateDestination(destinationName);
    }

    @Nullable
    public TimeslotSchedule getTimeslotSchedule() {
        return timeslotSchedule;
    }

    protected void setTimeslotSchedule(TimeslotSchedule timeslotSchedule) {
        this.timeslotSchedule = timeslotSchedule;
    }

    @Nullable
    public Date getScheduledTime() {
        return timeslotSchedule != null ? timeslotSchedule.getBookingTime() : null;
    }

    public boolean isPrescheduled() {
        return getScheduledTime() != null;
    }

    public String formatTime(long timestamp) {
        return DateFormat.getTimeFormat(activity).format(new Date(timestamp));
    }

    public String formatTime(Long timestamp) {
        return timestamp != null ? formatTime(timestamp.longValue()) : getDefaultPickupTimeText();
    }

    public String getDefaultPickupTimeText() {
        return activity.getString(R.string.proposal_na);
    }

    /* ---------- views ---------- */

    public boolean isShown() {
        return shown;
    }

    /**
     * Marks the card as on show; putting it on show brings it on screen. The map screen clears
     * the mark once the proposals asked for are in (updateProposalControllerState(false)): the card
     * stays on screen until hideCard takes it off.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
        if (shown) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the card off the screen.
     */
    protected void hideCard() {
        setShown(false);
        view.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public boolean isActive() {
        return shown && hasProposal();
    }

    public void expand() {
        expanded = true;
    }

    public void collapse() {
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    public void setClicksEnabled(boolean enabled) {
        view.setClickable(enabled);
    }

    public void enableViews() {
        setEnabled(true);
        setClicksEnabled(true);
    }

    public void disableViews() {
        setEnabled(false);
        setClicksEnabled(false);
    }

    /**
     * The rider's profile and payment shown with the proposal changed: the sheet is laid out anew.
     */
    public void updateProfileView() {
        view.requestLayout();
    }
}
