/*
 * Builds in code a vertical list with a button under it. setPricing turns the booking's ride cost
 * into display lines and hands them to the private adapter, which shows each line as a padded text
 * row. setPricing always produces exactly one line: either the formatted cost, or the
 * not-available text when no cost is found.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.PricingInfo;
import via.rider.frontend.booking.ride.ZoomInfo;

/**
 * The price of the selected proposal, line by line, with a button back to all proposals.
 */
public class PricingBreakdownView extends LinearLayout {

    private final RecyclerView lines;
    private final LinesAdapter adapter = new LinesAdapter();
    private final Button goToProposalsButton;

    public PricingBreakdownView(Context context) {
        this(context, null);
    }

    public PricingBreakdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        lines = new RecyclerView(context);
        // Giving the RecyclerView an id lets its state be saved and restored with the view
        // hierarchy.
        lines.setId(R.id.rvPriceBreakdown);
        lines.setLayoutManager(new LinearLayoutManager(context));
        lines.setAdapter(adapter);
        addView(lines, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        goToProposalsButton = new Button(context);
        goToProposalsButton.setText(R.string.pricing_back_to_proposals);
        addView(goToProposalsButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setGoToProposalsButtonClickListener(OnClickListener listener) {
        goToProposalsButton.setOnClickListener(listener);
    }

    /**
     * Shows the ride's cost in the booking's currency.
     */
    public void setPricing(@Nullable PricingInfo pricingInfo, @NonNull BookingDetails bookingDetails, @Nullable ZoomInfo selectedZoom, boolean revenueShareEnabled) {
        List<String> texts = new ArrayList<>();
        // Each link on the way to the cost is null-checked; a missing proposal or missing ride
        // info counts as no cost.
        Number cost = bookingDetails.getProposal() != null && bookingDetails.getProposal().getRideInfo() != null
                ? bookingDetails.getProposal().getRideInfo().getRideCost() : null;
        if (cost != null) {
            // The cost is treated as hundredths: for example, 1250 gives 12.5. intValue drops any
            // fraction of the Number before the division.
            double amount = BigDecimal.valueOf(cost.intValue() / 100.0).doubleValue();
            // The currency and the amount, formatted with the proposal_cost_formatter pattern, are
            // placed into the proposal_cost string.
            texts.add(getContext().getString(R.string.proposal_cost, bookingDetails.getCurrency(),
                    String.format(getContext().getString(R.string.proposal_cost_formatter), amount)));
        } else {
            // With no cost, the single line is the not-available text rather than an empty list.
            texts.add(getContext().getString(R.string.proposal_na));
        }
        adapter.setTexts(texts);
    }

    private static class LinesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> texts = new ArrayList<>();

        /**
         * Copies the new lines in, so later changes to the caller's list do not reach the adapter,
         * then redraws every row.
         */
        void setTexts(List<String> newTexts) {
            texts.clear();
            texts.addAll(newTexts);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are plain TextViews with 8 dp padding; onBindViewHolder relies on this when it
            // casts itemView.
            TextView line = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
            line.setPadding(padding, padding, padding, padding);
            line.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.dark_text));
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and the row
            // needs no fields of its own.
            return new RecyclerView.ViewHolder(line) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(texts.get(position));
        }

        @Override
        public int getItemCount() {
            return texts.size();
        }
    }
}
