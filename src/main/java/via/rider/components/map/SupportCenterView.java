/*
 * Builds a vertical white panel in code: a header row, a progress bar hidden at first, and a
 * container whose rows are rebuilt by addItems or by setAction. Both filling methods hide the
 * progress bar and empty the container first, so each call replaces what the previous one showed.
 * The collapsed flag is shared state. setCollapsed stores it and applies it, and addItems applies
 * it again after rebuilding, so a list loaded while collapsed shows only its first row.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import tcl.lyon.R;
import via.rider.components.SafeClickListener;
import via.rider.frontend.entity.support.item.SupportAction;
import via.rider.frontend.response.SupportActionsResponse;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The list of support actions of the current trip, one row each with its title. Collapsed, only
 * the first row shows. Without a list it shows a single action (contact support) instead.
 */
public class SupportCenterView extends LinearLayout {

    private final TextView title;
    private final LinearLayout items;
    private final ProgressBar progress;
    /**
     * Kept between refills so each rebuilt list follows the last setCollapsed call; false until it
     * is set.
     */
    private boolean collapsed;

    public SupportCenterView(Context context) {
        this(context, null);
    }

    public SupportCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children stack in the order they are added: header, progress bar, then the rows
        // container.
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        title = newRow(context);
        title.setText(R.string.support_title);
        addView(title);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        addView(items);
    }

    private static TextView newRow(Context context) {
        TextView row = new TextView(context);
        // Converts 16 dp to pixels for the screen density, e.g. 48 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(ContextCompat.getColor(context, R.color.dark_text));
        return row;
    }

    /**
     * Only toggles the spinner and leaves the rows alone, so any earlier rows stay visible under
     * it while loading.
     */
    protected void showProgress(boolean loading) {
        progress.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Lists the response's actions; a tap on a row hands its action to the listener.
     */
    public SupportCenterView addItems(@NonNull SupportActionsResponse response, @NonNull ActionCallback<SupportAction> onItemClick) {
        showProgress(false);
        // Old rows are dropped so repeated calls don't stack duplicate rows.
        items.removeAllViews();
        // A null list leaves the container empty, so only the header shows.
        if (response.getSupportActionsList() != null) {
            for (SupportAction action : response.getSupportActionsList()) {
                TextView row = newRow(getContext());
                row.setText(action.getItemTitle());
                // Each lambda captures its own action, so a tap reports that row's action and not
                // the last one in the loop.
                row.setOnClickListener(v -> onItemClick.call(action));
                items.addView(row);
            }
        }
        // New rows start visible; this hides every row but the first when collapsed.
        applyCollapsed();
        return this;
    }

    /**
     * Shows (or hides) the single action used when there is no list.
     */
    public void setAction(boolean visible, @Nullable SafeClickListener listener) {
        showProgress(false);
        items.removeAllViews();
        // When not visible, the container stays empty after the clear above.
        if (visible) {
            TextView row = newRow(getContext());
            row.setText(R.string.contact_via);
            // The listener may be null; the row is then shown but a tap does nothing.
            row.setOnClickListener(listener);
            items.addView(row);
        }
    }

    public SupportCenterView setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        applyCollapsed();
        return this;
    }

    private void applyCollapsed() {
        for (int i = 0; i < items.getChildCount(); i++) {
            // Index 0 stays visible either way, e.g. with three rows and collapsed true, rows 1
            // and 2 become GONE.
            items.getChildAt(i).setVisibility(!collapsed || i == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
