package via.rider.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.lyon.R;

import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.entity.proposal.ProposalType;
import via.rider.frontend.response.AccountResponse;
import via.rider.repository.PersonaRepository;

/**
 * Drives the booking panel under the map, built on the dropoff-suggestions layout: the dropoff
 * suggestions, the search and book buttons, the menu badge and progress, and the proposals the
 * booking is choosing from. Progress and a resumed booking are reported to its listener.
 */
public class BookingController {

    /**
     * A proposal of the booking and whether it is booked now or still pending (scheduled).
     */
    public static class ProposalInfo {
        private final Long proposalId;
        private final ProposalType proposalType;

        public ProposalInfo(Long proposalId, ProposalType proposalType) {
            this.proposalId = proposalId;
            this.proposalType = proposalType;
        }

        public Long getProposalId() {
            return proposalId;
        }

        public ProposalType getProposalType() {
            return proposalType;
        }
    }

    private final View layout;
    @Nullable
    private SuggestionsFragment.FragmentListener listener;
    @Nullable
    private View.OnClickListener bookClickListener;
    private final Map<Long, ProposalInfo> proposals = new HashMap<>();
    private ProposalType proposalStatus = ProposalType.PENDING;
    private TimeslotSchedule schedule;
    private AccountResponse account;
    private List<?> menuItems = new ArrayList<>();
    private int selectedPassengerCount = 1;
    private int badgeVisibility = View.GONE;
    private boolean dropoffSuggestionsVisible;
    private boolean menuShown = true;
    private boolean profilePaymentVisible;
    private boolean profilePaymentExpanded;
    private boolean apiClientConnected;
    private boolean loading;
    private boolean inRide;
    private String searchText;

    public BookingController(View layout) {
        this.layout = layout;
    }

    public void setListener(SuggestionsFragment.FragmentListener listener) {
        this.listener = listener;
    }

    /* ---------- views ---------- */

    @Nullable
    public ImageView getSearchButton() {
        return findImageView(layout);
    }

    @Nullable
    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImageView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public int getBottomPadding() {
        return layout.getVisibility() == View.VISIBLE ? layout.getHeight() : 0;
    }

    /**
     * The panel's first row is its toolbar, shown while the menu is.
     */
    public int getToolbarHeight() {
        if (!menuShown || !(layout instanceof ViewGroup) || ((ViewGroup) layout).getChildCount() == 0) {
            return 0;
        }
        return ((ViewGroup) layout).getChildAt(0).getHeight();
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }

    public void enableViews() {
        layout.setEnabled(true);
        layout.setClickable(true);
    }

    public void disableViews() {
        layout.setEnabled(false);
        layout.setClickable(false);
    }

    /**
     * The badge stands on the map toolbar's menu button, above this panel.
     */
    public void setBadgeVisibility(int visibility) {
        this.badgeVisibility = visibility;
        layout.getRootView().findViewById(R.id.toolbarMenuBadge).setVisibility(visibility);
    }

    /**
     * Shows or hides the rider's profile and payment row, expanded or collapsed.
     */
    public void updateProfilePayment(boolean visible, boolean animate, boolean expanded) {
        this.profilePaymentVisible = visible;
        this.profilePaymentExpanded = expanded;
    }

    public void setMenuItems(List<?> menuItems, boolean animate, boolean refresh) {
        this.menuItems = menuItems != null ? menuItems : new ArrayList<>();
    }

    public void onShowMenuInToolbarEvent(ShowMenuInToolbarEvent event) {
        menuShown = event.isVisible();
    }

    public void setBookClickListener(View.OnClickListener listener) {
        this.bookClickListener = listener;
        layout.setOnClickListener(listener);
    }

    public void setOnBookClickListener(View.OnClickListener listener) {
        setBookClickListener(listener);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (listener != null) {
            listener.showSimpleProgress(loading);
        }
    }

    public void showProgress() {
        setLoading(true);
    }

    public void hideProgress() {
        setLoading(false);
    }

    /* ---------- dropoff suggestions and search ---------- */

    public void setDropoffSuggestionsVisible(boolean visible) {
        dropoffSuggestionsVisible = visible;
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideDropoffSuggestions() {
        setDropoffSuggestionsVisible(false);
    }

    public void resetSuggestions() {
        hideDropoffSuggestions();
    }

    /**
     * Pickup is to be set again: suggestions for the dropoff make no sense yet.
     */
    public void preparePickup() {
        hideDropoffSuggestions();
        inRide = false;
    }

    public void clearSearch() {
        searchText = null;
    }

    public void showInRideState() {
        inRide = true;
        hideDropoffSuggestions();
    }

    public void clearState() {
        clearSearch();
        proposals.clear();
        proposalStatus = ProposalType.PENDING;
        schedule = null;
        selectedPassengerCount = 1;
        inRide = false;
        hideDropoffSuggestions();
    }

    /* ---------- account and proposals ---------- */

    public void setAccount(AccountResponse account) {
        this.account = account;
    }

    /**
     * Until the rider's personas (profiles) are loaded, the book button loads them and shows the
     * profile to ride on before booking (the button is only set once the account is known).
     */
    public boolean isPersonaSelectionRequired() {
        return new PersonaRepository(layout.getContext()).getPersonas().isEmpty();
    }

    public void setApiClientConnected(boolean apiClientConnected) {
        this.apiClientConnected = apiClientConnected;
        if (apiClientConnected && listener != null) {
            listener.onBookingResumed(false);
        }
    }

    public void applySchedule(TimeslotSchedule schedule) {
        this.schedule = schedule;
    }

    /**
     * The proposals the booking chooses from, each booked at once or pending as the server said;
     * status is how the answer they came in books.
     */
    public void setProposals(List<BookingDetails> options, ProposalType status) {
        proposals.clear();
        for (BookingDetails option : options) {
            proposals.put(option.getProposal().getProposalId(), new ProposalInfo(option.getProposal().getProposalId(),
                    PendingProposal.PENDING.equals(option.getPendingProposal()) ? ProposalType.PENDING : ProposalType.IMMEDIATE));
        }
        proposalStatus = status;
    }

    public ProposalType getProposalStatus() {
        return proposalStatus;
    }

    @Nullable
    public ProposalInfo getProposalById(Long proposalId) {
        return proposals.get(proposalId);
    }

    public int getSelectedPassengerCount() {
        return selectedPassengerCount;
    }
}
