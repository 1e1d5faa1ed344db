package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import tcl.lyon.R;
import via.rider.model.ZoomType;

/**
 * The button of the proposal drawer that switches the map between showing the route from the
 * origin to the destination and from the origin to the pickup; its icon shows the current one.
 */
public class ProposalZoomButton extends AppCompatImageView {

    private ZoomType zoomType = ZoomType.ORIGIN_DESTINATION;

    public ProposalZoomButton(Context context) {
        super(context);
        setZoomType(zoomType);
    }

    public ProposalZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZoomType(zoomType);
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
        setImageResource(ZoomType.ORIGIN_PICKUP.equals(zoomType) ? R.drawable.ic_zoom_origin_pickup : R.drawable.ic_zoom_origin_destination);
    }
}
