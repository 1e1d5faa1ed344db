/*
 * Callback contract for one chosen action item, passing its slug, description, icon details and
 * view, or a dismissal.
 */
package via.rider.callbacks;

import android.view.View;

import via.rider.activities.ActionItem;

/**
 * ActionListener, contract for actions
 */
public interface ActionListener {

    void onAction(ActionItem actionItem, String slug, String description, boolean hasIcon, View actionView, String iconId);

    void onDismiss();
}
