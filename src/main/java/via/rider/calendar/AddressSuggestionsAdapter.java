/*
 * Feeds a RecyclerView with one flat list in which header items and address items are mixed in
 * display order. getItemViewType splits them into two row kinds. onCreateViewHolder builds either
 * kind in code as a vertical pair of texts, and onBindViewHolder fills them. The adapter keeps its
 * own copy of the list, which only setSuggestions replaces. The click listener is attached per
 * bound address row and receives that row's SuggestionItem.
 */
package via.rider.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.model.AddressItem;
import via.rider.model.AddressType;
import via.rider.model.SuggestionItem;
import via.rider.model.SuggestionType;

/**
 * The address suggestions under the address field: section headers (favorites, history,
 * suggestions) and addresses, each with its name over its address. A tap on an address hands its
 * row to the listener.
 */
public class AddressSuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told which suggestion the rider tapped.
     */
    public interface OnSuggestionClickListener {
        void onSuggestionClicked(SuggestionItem item);
    }

    /**
     * View-type ids returned by getItemViewType; RecyclerView recycles rows only within the same
     * id, so a header row is never rebound as an address.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ADDRESS = 1;

    private final Context context;
    /**
     * A private copy, so the caller's list can change without the adapter seeing it until
     * setSuggestions is called.
     */
    private final List<SuggestionItem> suggestions;
    private final AddressType addressType;
    private final OnSuggestionClickListener listener;

    public AddressSuggestionsAdapter(Context context, List<SuggestionItem> suggestions, AddressType addressType, OnSuggestionClickListener listener) {
        this.context = context;
        this.suggestions = new ArrayList<>(suggestions);
        this.addressType = addressType;
        this.listener = listener;
    }

    /**
     * Replaces the whole content in place and redraws every row; there is no per-item change
     * tracking.
     */
    public void setSuggestions(List<SuggestionItem> newSuggestions) {
        suggestions.clear();
        suggestions.addAll(newSuggestions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(suggestions.get(position)) ? VIEW_HEADER : VIEW_ADDRESS;
    }

    /**
     * Any of the three header types counts as a header; every other type is treated as an address.
     */
    private static boolean isHeader(SuggestionItem item) {
        int type = item.getType();
        return type == SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE
                || type == SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY
                || type == SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is built without XML: child 0 is the title and child 1 the subtitle, an order
        // onBindViewHolder depends on.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // Headers use 6dp vertical padding and addresses 12dp; the horizontal padding is doubled,
        // e.g. an address row gets 24dp left and right.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, viewType == VIEW_HEADER ? 6 : 12, parent.getResources().getDisplayMetrics());
        row.setPadding(padding * 2, padding, padding * 2, padding);
        TextView title = new TextView(parent.getContext());
        title.setTextColor(ContextCompat.getColor(parent.getContext(), viewType == VIEW_HEADER ? R.color.mid_text : R.color.dark_text));
        if (viewType == VIEW_HEADER) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        row.addView(title);
        TextView subtitle = new TextView(parent.getContext());
        subtitle.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.mid_text));
        row.addView(subtitle);
        // RecyclerView needs its own LayoutParams type on item views; the row spans the list's
        // width.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SuggestionItem item = suggestions.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        TextView title = (TextView) row.getChildAt(0);
        TextView subtitle = (TextView) row.getChildAt(1);
        if (isHeader(item)) {
            title.setText(headerOf(item.getType()));
            subtitle.setVisibility(TextView.GONE);
            // A header row carries no tap action.
            row.setOnClickListener(null);
            return;
        }
        AddressItem address = item.getAddressItem();
        // A missing AddressItem leaves both strings null, so the row shows empty text and no
        // subtitle.
        String name = address != null ? address.getName() : null;
        String text = address != null ? address.getAddress() : null;
        // The name is preferred as the title and the address is used only when the name is empty.
        // Name "Home" with "1 Main St" shows "Home".
        title.setText(TextUtils.isEmpty(name) ? text : name);
        subtitle.setText(text);
        // The subtitle shows only when a name exists and differs from the address. "Home" over "1
        // Main St" is visible, while an empty name or a name equal to the address hides it. The
        // visibility is set on every bind because rows are recycled.
        subtitle.setVisibility(TextUtils.isEmpty(name) || TextUtils.equals(name, text) ? TextView.GONE : TextView.VISIBLE);
        // The lambda captures this bind's item, so a recycled row always reports the suggestion it
        // now shows.
        row.setOnClickListener(v -> listener.onSuggestionClicked(item));
    }

    private String headerOf(int type) {
        if (type == SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE) {
            return context.getString(R.string.address_header_favorites);
        } else if (type == SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY) {
            return context.getString(R.string.address_header_history);
        }
        // Any other header is the suggestions header, worded for pickup when the field is PICKUP
        // and for drop-off for any other address type.
        return context.getString(addressType == AddressType.PICKUP ? R.string.address_header_pickup_suggestions : R.string.address_header_dropoff_suggestions);
    }
}
