package via.rider.controllers;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Keeps the resizable part of the map screen (the ride flow under the map) from covering the
 * info views above it: it takes the height the info views leave.
 */
public class ResizableViewController {

    private final RelativeLayout infoViewsContainer;
    private final RelativeLayout resizableView;

    public ResizableViewController(RelativeLayout infoViewsContainer, RelativeLayout resizableView) {
        this.infoViewsContainer = infoViewsContainer;
        this.resizableView = resizableView;
        infoViewsContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> resize());
    }

    private void resize() {
        ViewGroup parent = (ViewGroup) resizableView.getParent();
        if (parent == null) {
            return;
        }
        int available = Math.max(0, parent.getHeight() - infoViewsContainer.getHeight());
        ViewGroup.LayoutParams params = resizableView.getLayoutParams();
        if (params != null && params.height != available) {
            params.height = available;
            resizableView.setLayoutParams(params);
        }
    }
}
