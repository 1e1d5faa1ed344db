package via.rider.components.map;

import android.content.Context;

/**
 * The support center shown in the map's bottom sheet; it shows a loader until its actions arrive.
 */
public class SupportActionsSheet extends SupportCenterView {

    public SupportActionsSheet(Context context) {
        super(context);
    }

    public SupportActionsSheet setLoading(boolean loading) {
        showProgress(loading);
        return this;
    }
}
