/*
 * Shows a list of prescheduled ride cards kept in a SortedList ordered by opening time, with every
 * list change sent through a batched callback to the RecyclerView. Series summaries are kept by id
 * and fill in card details; a ride whose series is unknown, or that has no pickup time, is hidden.
 * When a date is selected and showAll is off, rides of other days are moved out of the sorted list
 * into pendingRides and are put back when the selection changes. update either rebuilds everything
 * through reset or merges the received lists, and each mutation ends in refresh, which flushes
 * batched events and reports all and visible rides to the listener. toRideItems marks the first
 * ride of each day so its card shows a date header.
 */
package via.rider.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.lyon.R;

import via.rider.activities.nextrides.NextRidesViewModel;
import via.rider.components.CustomTextView;
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.DateTimeHelper;

public class PrescheduledRidesAdapter extends RecyclerView.Adapter<PrescheduledRidesAdapter.PrescheduledViewHolder> {

    private static final ViaLogger logger = ViaLogger.getLogger(PrescheduledRidesAdapter.class);
    protected Context context;

    private final boolean readOnly;
    private Date selectedDate;
    /**
     * When true, the selected-date filter is not applied and every ride stays in the sorted list.
     */
    private boolean showAll = false;
    /**
     * Measured once in the constructor and used to build the exact width spec in onBindViewHolder.
     */
    private int screenWidth;
    /**
     * Applied as bottom padding to the last card only.
     */
    private int topPadding = 0;
    private Map<Long, RecurringSeriesSummary> seriesById = new HashMap<>();
    /**
     * Rides held out of the sorted list because they are not on the selected day; they count in
     * the listener's all list but not in the visible list.
     */
    private List<RideItem> pendingRides = new ArrayList<>();
    private PrescheduledRidesListener listener;
    /**
     * All SortedList changes go through this batched callback, so adapter notifications are
     * coalesced until dispatchLastEvent or endBatchedUpdates. Rides are ordered by opening
     * timestamp. A null timestamp compares as less than any other, and two null timestamps compare
     * as equal.
     */
    private SortedList.BatchedCallback batchedCallback = new SortedList.BatchedCallback<>(new SortedList.Callback<RideItem>() {
        @Override
        public int compare(RideItem o1, RideItem o2) {
            logger.debug("PrescheduledRides: compare(" + o1 + ", " + o2 + ")");
            Long time1 = o1.getRide().getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
            Long time2 = o2.getRide().getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
            if (time1 == null || time2 == null) {
                return time1 == null ? (time2 == null ? 0 : -1) : 1;
            }
            return time1.compareTo(time2);
        }

        @Override
        public void onInserted(int position, int count) {
            logger.debug("PrescheduledRides: onInserted(" + position + ", " + count + ")");
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            logger.debug("PrescheduledRides: onRemoved(" + position + ", " + count + ")");
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            logger.debug("PrescheduledRides: onInserted(" + fromPosition + ", " + toPosition + ")");
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            logger.debug("PrescheduledRides: onChanged(" + position + ", " + count + ")");
            notifyItemRangeChanged(position, count);
        }

        // Two items match when both ride id and series id are equal; getId and getSeriesId must
        // not return null or equals throws.
        @Override
        public boolean areItemsTheSame(RideItem item1, RideItem item2) {
            logger.debug("PrescheduledRides: areItemsTheSame(" + item1 + ", " + item2 + ")");
            return item1.getRide().getId().equals(item2.getRide().getId())
                    && item1.getRide().getSeriesId().equals(item2.getRide().getSeriesId());
        }

        @Override
        public boolean areContentsTheSame(RideItem oldItem, RideItem newItem) {
            logger.debug("PrescheduledRides: areContentsTheSame(" + oldItem + ", " + newItem + ")");
            // PrescheduledRide.equals compares only the ids, so contents are judged by instance: a
            // ride received in a new update is reported as changed and its card is bound again.
            return oldItem.getRide() == newItem.getRide();
        }
    });
    /**
     * Every change to this list is reported through batchedCallback, so notifications reach the
     * RecyclerView only on dispatchLastEvent or endBatchedUpdates.
     */
    private SortedList<RideItem> rides = new SortedList<>(RideItem.class, batchedCallback);
    private final NextRidesViewModel viewModel;

    /**
     * The screen width is read from the default display once; the initial lists go through the
     * same toRideItems and reset path as a full reload.
     */
    public PrescheduledRidesAdapter(Activity activity, List<RecurringSeriesSummary> series, List<PrescheduledRide> rides,
                                    PrescheduledRidesListener listener, NextRidesViewModel viewModel, boolean readOnly) {
        this.readOnly = readOnly;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        this.listener = listener;
        this.context = activity;
        this.viewModel = viewModel;
        reset(series, toRideItems(rides));
    }

    /**
     * Called at the end of each mutation so queued item notifications are sent before the listener
     * reads the list.
     */
    private void refresh() {
        batchedCallback.dispatchLastEvent();
        notifyListener();
    }

    /**
     * Returns null for a position past the end of the sorted list.
     */
    private RideItem getItem(int position) {
        return position < rides.size() ? rides.get(position) : null;
    }

    /**
     * The all list holds pending rides first, then visible ones in sorted order. Example: two
     * pending and three visible rides give an all list of five and a visible list of three.
     */
    private void notifyListener() {
        if (listener != null) {
            List<PrescheduledRide> visibleRides = new ArrayList<PrescheduledRide>() {{
                for (int i = 0; i < rides.size(); i++) {
                    add(rides.get(i).getRide());
                }
            }};
            List<PrescheduledRide> pendingVisibleRides = new ArrayList<>();
            for (RideItem it : pendingRides) {
                pendingVisibleRides.add(it.getRide());
            }
            List<PrescheduledRide> allRides = new ArrayList<PrescheduledRide>(){{
                addAll(pendingVisibleRides);
                addAll(visibleRides);
            }};
            listener.onRidesUpdated(allRides, visibleRides);
        }
    }

    /**
     * Falls back to the current time when no date has been selected.
     */
    public Date getSelectedDate() {
        return selectedDate == null ? new Date() : selectedDate;
    }

    public boolean isShowingAll() {
        return showAll;
    }

    @Override
    public int getItemCount() {
        return rides == null ? 0 : rides.size();
    }

    /**
     * Returns null for a ride whose series has not been received. onBindViewHolder then hides the
     * holder.
     */
    private RecurringSeriesSummary getSeries(PrescheduledRide ride) {
        return ride != null && seriesById.containsKey(ride.getSeriesId())
                ? seriesById.get(ride.getSeriesId())
                : null;
    }

    /**
     * A card is shown only if its ride, its series and its opening timestamp are all present;
     * otherwise the item view is set to GONE.
     */
    @Override
    public void onBindViewHolder(final PrescheduledViewHolder holder, final int position) {
        final RideItem item = getItem(position);
        if (item == null) {
            return;
        }
        final PrescheduledRide ride = item.getRide();
        final RecurringSeriesSummary series = getSeries(ride);
        if (ride == null || series == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        final RideTimeslot timeslot = ride.getPrescheduledRecurringSeriesRideDetails();
        Long pickupTimeTs = timeslot.getOpeningTimeSlotsTs();
        if (pickupTimeTs != null) {
            holder.bindStatus(context, timeslot);

            // The label is empty unless the method is "arrival" or "departure", so the time text
            // may be just the range.
            String rideTime = DateTimeHelper.formatTimestampRange(pickupTimeTs, timeslot.getClosingTimeSlotsTs());
            String pickupTimeLabel = getTimeslotLabel(timeslot.getTimeslotMethod());
            String displayedTime = pickupTimeLabel + rideTime;

            holder.pickupTimeText.setText(displayedTime);
            // The timeslot's own pickup and dropoff descriptions are used, with the series origin
            // and destination addresses passed to resolveOrElse as the alternatives.
            String pickupName = ObjectUtils.resolveOrElse(() -> timeslot.getPickup().getLocation().getShortDescription(),
                    series.getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress());
            String destinationName = ObjectUtils.resolveOrElse(() -> timeslot.getDropoff().getLocation().getShortDescription(),
                    series.getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress());

            holder.pickupAddressText.setText(pickupName);
            holder.dropoffAddressText.setText(destinationName);
            if (item.isShowDateHeader()) {
                holder.rideDateText.setVisibility(View.VISIBLE);
            } else {
                holder.rideDateText.setVisibility(View.GONE);
            }
            // The formatter takes seconds, while formatRelativeTime below takes milliseconds.
            String rideDate = DateTimeHelper.formatCleanDateFromSeconds((double) pickupTimeTs.longValue());
            holder.rideDateText.setText(rideDate);
            String relativeTime = DateTimeHelper.formatRelativeTime(context, pickupTimeTs * 1000L);
            holder.editButton.setContentDescription(context.getString(R.string.talkback_edit_current_preschduled_card, relativeTime));
            holder.cancelText.setContentDescription(context.getString(R.string.talkback_cancel_current_preschduled_card, relativeTime));
            // Passenger text is set only when the series has a count. Otherwise it is cleared.
            if (series.getPrescheduledRecurringSeriesDetails().getPassengers() != null) {
                int passengers = series.getPrescheduledRecurringSeriesDetails().getPassengers();
                String passengersNr = context.getResources().getQuantityString(R.plurals.numberOfPassengers, passengers, passengers);
                holder.passengersText.setText(passengersNr);
            } else {
                holder.passengersText.setText("");
            }

            holder.cancelText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCancelClicked(series, ride);
                }
            });

            // canModify is checked again in the click handler because time passes between binding
            // and the tap: a card bound 31 minutes before pickup can be tapped after the 30-minute
            // limit.
            holder.editButton.setVisibility(canModify(timeslot) ? View.VISIBLE : View.GONE);

            holder.editButton.setOnClickListener((view) -> {
                if (listener != null && canModify(timeslot)) {
                    listener.onEditClicked(series, ride);
                }
            });

            // The width is the screen width minus four times the margin dimension, given exactly;
            // the height is left unspecified so the views size to content.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth - 4 *
                    context.getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            holder.calendarView.measure(widthMeasureSpec, heightMeasureSpec);
            holder.statusIcon.measure(widthMeasureSpec, heightMeasureSpec);
            // Non-last cards get zero padding so a recycled holder does not keep the extra space.
            int padding = (position == getItemCount() - 1) ? topPadding : 0;
            holder.itemView.setPadding(0, 0, 0, padding);

            // Set explicitly because a recycled holder may have been hidden by an earlier bind.
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            // Hide the card when the ride has no pickup time
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public PrescheduledViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescheduled_ride_item, parent, false);
        return new PrescheduledViewHolder(view, viewModel);
    }

    /**
     * Drops displayed and held-back items whose ride is absent from the received list. The check relies on
     * PrescheduledRide.equals.
     */
    private void removeMissing(List<PrescheduledRide> rides) {
        // Matches are collected first and removed afterwards, since removing from the SortedList
        // while indexing it would shift later positions.
        List<RideItem> toRemove = new ArrayList<>();
        for (int i = 0; i < this.rides.size(); i++) {
            if (!rides.contains(this.rides.get(i).getRide())) {
                toRemove.add(this.rides.get(i));
            }
        }
        if (!toRemove.isEmpty()) {
            for (RideItem ride : toRemove) {
                this.rides.remove(ride);
            }
        }
        // Walks backwards so removing by index does not skip the element that moves into the freed
        // slot.
        for (int i = pendingRides.size() - 1; i >= 0; i--) {
            if (!rides.contains(pendingRides.get(i).getRide())) {
                pendingRides.remove(i);
            }
        }
        refresh();
    }

    /**
     * Maps "arrival" and "departure" to their labels; null, empty or any other value gives "".
     */
    private String getTimeslotLabel(String timeslotMethod) {
        if (!TextUtils.isEmpty(timeslotMethod)) {
            if ("arrival".equals(timeslotMethod)) {
                return context.getString(R.string.scheduler_arrive_by);
            }

            if ("departure".equals(timeslotMethod)) {
                return context.getString(R.string.scheduler_depart_at);
            }
        }

        return "";
    }

    // A ride can be edited only if it starts at least 30 minutes from now
    private boolean canModify(@NonNull RideTimeslot timeslot) {
        Long timestamp = timeslot.getOpeningTimeSlotsTs();
        // The timestamp is in seconds and 1800000 ms is 30 minutes. Example: pickup at 1,000,000 s
        // is 1,000,000,000 ms; with now at 999,998,200,000 ms the gap is exactly 1,800,000 and
        // editing is allowed. readOnly turns editing off whatever the time.
        return !readOnly && timestamp != null
                && timestamp * 1000L - System.currentTimeMillis() >= 1800000L;
    }

    /**
     * Runs inside one batch so clearing, refilling and re-filtering reach the RecyclerView
     * together at endBatchedUpdates. Pending rides and series are cleared before the new lists go
     * in, and the selected-day filter is applied again unless showAll is on.
     */
    private void reset(@NonNull List<RecurringSeriesSummary> series, @NonNull List<RideItem> rides) {
        this.rides.beginBatchedUpdates();
        pendingRides.clear();
        seriesById.clear();
        if (!series.isEmpty()) {
            for (RecurringSeriesSummary item : series) {
                seriesById.put(item.getId(), item);
            }
        }
        this.rides.clear();
        this.rides.addAll(rides);
        if (this.selectedDate != null && !showAll) {
            setSelectedDate(this.selectedDate);
        }
        this.rides.endBatchedUpdates();
        refresh();
    }

    /**
     * Sorts through a temporary SortedList so the first ride of each calendar day can be marked
     * with a date header. Rides with no timestamp keep no header and do not reset the day being
     * tracked. The temporary list uses the adapter list's ordering but reports no changes.
     */
    private List<RideItem> toRideItems(@NonNull List<PrescheduledRide> rides) {
        SortedList<RideItem> newRides = new SortedList<>(RideItem.class, new SortedList.Callback<RideItem>() {
            @Override
            public int compare(RideItem o1, RideItem o2) {
                return batchedCallback.compare(o1, o2);
            }

            @Override
            public void onInserted(int position, int count) {
            }

            @Override
            public void onRemoved(int position, int count) {
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
            }

            @Override
            public void onChanged(int position, int count) {
            }

            @Override
            public boolean areContentsTheSame(RideItem oldItem, RideItem newItem) {
                return batchedCallback.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(RideItem item1, RideItem item2) {
                return batchedCallback.areItemsTheSame(item1, item2);
            }
        });
        for (PrescheduledRide item : rides) {
            newRides.add(new RideItem(item));
        }

        // Only rides with a timestamp move lastDay. Example: rides at 09:00 and 18:00 on one day
        // and 08:00 the next day are sorted in that order, and the first and third get a header.
        Date lastDay = null;
        List<RideItem> items = new ArrayList<>();
        for (int i = 0; i < newRides.size(); i++) {
            RideItem rideItem = newRides.get(i);
            RideTimeslot timeslot = rideItem.getRide().getPrescheduledRecurringSeriesRideDetails();
            Long timeslotTs = timeslot.getOpeningTimeSlotsTs();
            if (timeslotTs != null) {
                Date clonedDate = new Date( timeslotTs * 1000L);
                if (!DateTimeHelper.isSameDay(lastDay, clonedDate)) {
                    rideItem.enableDateHeader();
                }
                lastDay = clonedDate;
            }
            items.add(rideItem);
        }
        return items;
    }

    /**
     * With reloadAll the adapter is rebuilt from the received lists. Otherwise rides absent from
     * receivedRides are dropped, received series replace stored ones by id, and each received ride
     * is either added to the sorted list, where SortedList matches existing entries through
     * areItemsTheSame, or held back as pending.
     */
    public void update(@NonNull List<RecurringSeriesSummary> receivedSeries, @NonNull List<PrescheduledRide> receivedRides, boolean reloadAll) {
        List<RideItem> items = toRideItems(receivedRides);
        if (reloadAll) {
            reset(receivedSeries, items);
        } else {
            removeMissing(receivedRides);
            if (!receivedSeries.isEmpty()) {
                for (RecurringSeriesSummary item : receivedSeries) {
                    seriesById.remove(item.getId());
                    seriesById.put(item.getId(), item);
                }
            }
            if (selectedDate == null || showAll) {
                rides.addAll(items);
            } else {
                for (RideItem rideItem : items) {
                    Long timestampOfRideItem = rideItem.getRide().getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
                    // Rides not already present that have no timestamp or are on another day than
                    // the selected one are held back in pendingRides.
                    if (rides.indexOf(rideItem) == -1
                            && (timestampOfRideItem == null
                            || !DateTimeHelper.isSameDay(selectedDate, new Date(timestampOfRideItem * 1000L)))) {
                        // isPending stops the same ride, matched by ride and series id, from being
                        // held back twice.
                        if (!isPending(rideItem)) {
                            pendingRides.add(rideItem);
                        }
                    } else {
                        rides.add(rideItem);
                    }
                }
            }

            refresh();
        }
    }

    /**
     * Uses the same identity rule as the sorted list: equal ride id and series id.
     */
    private boolean isPending(RideItem item) {
        for (RideItem pending : pendingRides) {
            if (batchedCallback.areItemsTheSame(pending, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new wrapper is found by SortedList through compare and areItemsTheSame, so it removes
     * the entry with the same ids and opening time.
     */
    public void removeRide(@NonNull PrescheduledRide ride) {
        rides.remove(new RideItem(ride));
        refresh();
    }

    /**
     * Only displayed rides are removed; rides of the series held in pendingRides stay there.
     */
    public void removeSeries(@NonNull RecurringSeriesSummary series) {
        if (series != null) {
            if (rides.size() > 0) {
                List<RideItem> toRemove = new ArrayList<>();
                for (int i = 0; i < rides.size(); i++) {
                    if (rides.get(i).getRide().getSeriesId().equals(series.getId())) {
                        toRemove.add(rides.get(i));
                    }
                }

                if (!toRemove.isEmpty()) {
                    for (RideItem item : toRemove) {
                        rides.remove(item);
                    }
                }
            }
        }
        refresh();
    }

    /**
     * Turning showAll on calls setSelectedDate(null), which returns every pending ride to the
     * list, then restores selectedDate so turning it off later filters to the same day again.
     * Example: with a day selected, on shows all rides and off shows that day's rides only.
     */
    public void setShowAll(boolean show) {
        showAll = show;
        Date lastSelected = selectedDate;
        if (show) {
            setSelectedDate(null);
            selectedDate = lastSelected;
        } else {
            setSelectedDate(lastSelected);
        }
    }

    /**
     * Pending rides are first put back so the whole set is filtered again against the new date.
     * Rides on other days then move to pendingRides; rides with a null timestamp stay visible. A
     * null date leaves every ride visible with nothing pending.
     */
    public void setSelectedDate(Date date) {
        selectedDate = date;

        getItemCount();
        if (!pendingRides.isEmpty()) {
            rides.addAll(pendingRides);
            // Flushes the insertions before the list is scanned and trimmed below.
            batchedCallback.dispatchLastEvent();
        }

        if (date == null) {
            pendingRides.clear();
        } else if (getItemCount() > 0) {
            pendingRides.clear();
            for (int i = 0; i < rides.size(); i++) {
                RideItem ride = rides.get(i);
                Long openingTimeSlotsTs = ride.getRide().getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
                if (openingTimeSlotsTs != null
                        && !DateTimeHelper.isSameDay(date, new Date(openingTimeSlotsTs * 1000L))) {
                    pendingRides.add(ride);
                }
            }

            if (!pendingRides.isEmpty()) {
                for (RideItem ride : pendingRides) {
                    rides.remove(ride);
                }
                batchedCallback.dispatchLastEvent();
            }
        }

        // A full rebind follows so every card's header and last-item padding match the new
        // contents.
        notifyDataSetChanged();
    }

    public void setTopPadding(int padding) {
        this.topPadding = padding;
    }

    public interface PrescheduledRidesListener {
        /**
         * Receives the all and visible lists built in notifyListener.
         */
        void onRidesUpdated(List<PrescheduledRide> all, List<PrescheduledRide> visible);

        void onEditClicked(RecurringSeriesSummary series, PrescheduledRide ride);

        void onCancelClicked(RecurringSeriesSummary series, PrescheduledRide ride);
    }

    public static class PrescheduledViewHolder extends RecyclerView.ViewHolder {

        private final NextRidesViewModel viewModel;
        private CustomTextView pickupTimeText;
        private CustomTextView pickupAddressText;
        private CustomTextView dropoffAddressText;
        private CustomTextView rideDateText;
        private CustomTextView cancelText;
        private ImageView statusIcon;
        private TextView passengersText;
        private View calendarView;
        private View editButton;

        PrescheduledViewHolder(View view, NextRidesViewModel viewModel) {
            super(view);

            pickupTimeText = view.findViewById(R.id.tvPickupTime);
            pickupAddressText = view.findViewById(R.id.tvPickupAddress);
            dropoffAddressText = view.findViewById(R.id.tvDropoffAddress);
            cancelText = view.findViewById(R.id.tvCancelRide);
            statusIcon = view.findViewById(R.id.ivRideStatus);
            calendarView = view.findViewById(R.id.llCalendar);
            rideDateText = view.findViewById(R.id.tvRideDate);
            passengersText = view.findViewById(R.id.tvPassengersCount);
            editButton = view.findViewById(R.id.rlEditScheduledRide);
            this.viewModel = viewModel;
        }

        /**
         * The view model decides the badge color for the timeslot; a null color hides the icon.
         */
        void bindStatus(Context context, @Nullable RideTimeslot ride) {
            Integer color = viewModel.getBadgeColor(ride, context);

            if (color != null) {
                statusIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                statusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps a ride with its date-header flag. It has no equals of its own, so the sorted list
     * matches items only through the callback's compare and areItemsTheSame.
     */
    static class RideItem {
        private boolean showDateHeader;
        private final PrescheduledRide ride;

        RideItem(PrescheduledRide ride) {
            this.ride = ride;
        }

        public PrescheduledRide getRide() {
            return ride;
        }

        /**
         * Set only by toRideItems, for the first ride of each calendar day.
         */
        void enableDateHeader() {
            this.showDateHeader = true;
        }

        boolean isShowDateHeader() {
            return showDateHeader;
        }

        @Override
        public String toString() {
            return "RideItem{" +
                    "showDateHeader=" + showDateHeader +
                    ", ride=" + ride +
                    '}';
        }
    }
}
