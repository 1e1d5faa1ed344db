package via.rider.controllers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import via.rider.components.SingleClickListener;
import via.rider.components.ToolbarView;
import via.rider.frontend.account.ResponseSnapshot;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * Drives the map screen's toolbar: its menu, left and right actions, the taxi indicator, and the
 * wheelchair-accessible (WAV) toggle with the rider's WAV setting. The toolbar is in edit mode
 * while its right action leaves an edit rather than books.
 */
public class ToolbarController {

    private static final ViaLogger logger = ViaLogger.getLogger(ToolbarController.class);

    private final ToolbarView toolbarView;
    private boolean wavEnabled;
    private boolean editMode;
    private boolean destroyed;

    public ToolbarController(ToolbarView toolbarView) {
        this.toolbarView = toolbarView;
    }

    public void show() {
        toolbarView.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        destroyed = true;
        toolbarView.setOnClickListener(null);
    }

    public View getContainer() {
        return toolbarView;
    }

    /**
     * The toolbar's last child holds the WAV options.
     */
    public View getWavOptions() {
        return toolbarView instanceof ViewGroup && ((ViewGroup) toolbarView).getChildCount() > 0
                ? ((ViewGroup) toolbarView).getChildAt(((ViewGroup) toolbarView).getChildCount() - 1) : toolbarView;
    }

    public boolean isInEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setMenuClickListener(SingleClickListener listener) {
        child(0).setOnClickListener(listener);
    }

    public void setLeftClickListener(@Nullable View.OnClickListener listener) {
        child(1).setOnClickListener(listener);
    }

    public void setRightClickListener(@Nullable View.OnClickListener listener) {
        child(2).setOnClickListener(listener);
    }

    public void setTaxiIndicatorVisibility(int visibility) {
        child(3).setVisibility(visibility);
    }

    /* ---------- WAV ---------- */

    public boolean isWavEnabled() {
        return wavEnabled;
    }

    public void setWavChecked(boolean checked) {
        wavEnabled = checked;
        getWavOptions().setActivated(checked);
    }

    public void setWavInfo(@Nullable ResponseSnapshot wavInfo) {
        setWavChecked(wavInfo != null && wavInfo.isWav());
    }

    public void setWavClickListener(View.OnClickListener listener) {
        getWavOptions().setOnClickListener(listener);
    }

    /**
     * The toggle failed: the toggle stays as the account has it.
     */
    public void onWavError(APIError error) {
        logger.warning("WAV toggle failed: " + error);
        getWavOptions().setActivated(wavEnabled);
    }

    /* The toolbar's children in order: menu, left action, right action, taxi indicator */
    private View child(int index) {
        if (toolbarView instanceof ViewGroup && ((ViewGroup) toolbarView).getChildCount() > index) {
            return ((ViewGroup) toolbarView).getChildAt(index);
        }
        return toolbarView;
    }
}
