/*
 * Wraps an inflated layout that contains a switch and exposes that switch's checked state. It adds
 * two helpers: one reports whether a visibility change happened, and one reports the view's
 * measured height while visible.
 */
package via.rider.components.ticket

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import tcl.lyon.R

internal class TicketToggleButton : RelativeLayout {

    private val switchButton: Switch

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes) {
        View.inflate(getContext(), R.layout.ticket_button_layout, this)
        // requireViewById throws if the inflated layout has no switchBtn.
        switchButton = requireViewById(R.id.switchBtn)
    }

    /**
     * Returns 0 for GONE or INVISIBLE. measure(0, 0) uses unspecified specs, so the height is the
     * content's natural height rather than a parent-limited one.
     */
    fun getVisibleHeight(excludePadding: Boolean): Int {
        var height = 0
        if (visibility == VISIBLE) {
            measure(0, 0)
            height = measuredHeight
            if (excludePadding) {
                height -= paddingBottom
            }
        }
        return height
    }

    fun setChecked(checked: Boolean) {
        switchButton.isChecked = checked
    }

    fun isChecked(): Boolean {
        return switchButton.isChecked
    }

    /**
     * Returns true only on a real change: VISIBLE to GONE gives true, and GONE to GONE gives
     * false.
     */
    fun updateVisibility(visibility: Int): Boolean {
        val changed = this.visibility != visibility
        this.visibility = visibility
        return changed
    }
}
