/*
 * Shows a list of account fields as rows, each with a name, an optional description, an icon and a
 * switch, and reports switch changes the user makes through the constructor callback.
 * setConcessions replaces the whole list and redraws every row. ConcessionViewHolder.bind styles
 * each row using the adapter's helpers for alpha, text color, icon choice and icon visibility.
 * Rows that are not editable are dimmed to half alpha, use the lighter text color and have a
 * switch that cannot be clicked.
 */
package via.rider.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import tcl.lyon.R

import via.rider.ViaRiderApplication
import via.rider.components.CustomTextView
import via.rider.frontend.account.AccountField

/**
 * The callback gets the field id converted to Int and the new checked state; bind ignores its
 * return value.
 */
class ConcessionAdapter(val onUpdateConcession: ((concession: Int, isChecked: Boolean) -> Void?))
    : RecyclerView.Adapter<ConcessionAdapter.ConcessionViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until setConcessions is called; the list is replaced,
     * never changed in place.
     */
    private var concessions: List<AccountField> = mutableListOf()

    /*** Adapter Overrides ***/
    override fun onBindViewHolder(holder: ConcessionViewHolder, position: Int) {
        holder.bind(concessions[position])
    }

    override fun getItemCount(): Int = concessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConcessionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ConcessionViewHolder(inflater, parent)
    }

    /*** New Methods ***/
    /**
     * Set the current concessions list to the new list of concessions and update the view.
     */
    fun setConcessions(updatedconcessionList: List<AccountField>) {
        concessions = updatedconcessionList
        // No diff is computed, so every visible row is rebound even if only one field changed.
        notifyDataSetChanged()
    }

    fun alphaFor(editable: Boolean): Float = if (editable) 1.0f else 0.5f

    /**
     * A resource id of 0 means no drawable, so the icon counts only when both states have one.
     */
    fun bothIconsPresent(enabledIcon: Int, disabledIcon: Int): Boolean = (enabledIcon != 0 && disabledIcon != 0)

    @DrawableRes
    fun iconFor(isEnabled: Boolean, enabledIcon: Int, disabledIcon: Int): Int = if (isEnabled) enabledIcon else disabledIcon

    @ColorRes
    fun textColorFor(editable: Boolean): Int = if (editable) R.color.mid_text else R.color.light_text

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so rows without icons stay aligned with
     * rows that have them.
     */
    fun visibilityForIcons(enabledIcon: Int, disabledIcon: Int): Int = if (bothIconsPresent(enabledIcon, disabledIcon)) View.VISIBLE else View.INVISIBLE

    /*** View Holder ***/
    inner class ConcessionViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.view_concession_field, parent, false)) {
        private val nameView: CustomTextView = itemView.findViewById(R.id.tvConcessionDisplayName)
        private val descriptionView: CustomTextView = itemView.findViewById(R.id.tvConcessionDescription)
        private val iconView: ImageView = itemView.findViewById(R.id.ivConcessionIcon)
        private val toggleSwitch: Switch = itemView.findViewById(R.id.switchConcession)

        fun bind(concessionsSettings: AccountField) {
            val alpha = alphaFor(concessionsSettings.isEditable)
            iconView?.alpha = alpha
            toggleSwitch?.alpha = alpha

            val textColor = textColorFor(concessionsSettings.isEditable)
            nameView?.setTextColor(ContextCompat.getColor(nameView.context, textColor))
            descriptionView?.setTextColor(ContextCompat.getColor(nameView.context, textColor))

            nameView?.text = concessionsSettings.name
            // The field name and the talkback string are joined with no separator between them.
            toggleSwitch?.contentDescription = "${concessionsSettings.name}${ViaRiderApplication.getInstance().getString(R.string.talkback_setting)}"
            if (concessionsSettings.description.isNullOrEmpty()) {
                descriptionView?.visibility = View.GONE
            } else {
                descriptionView?.text = concessionsSettings.description
                descriptionView?.visibility = View.VISIBLE
            }

            if (!concessionsSettings.isEditable) {
                nameView?.isClickable = false
                nameView?.contentDescription = "${concessionsSettings.name}${ViaRiderApplication.getInstance().getString(R.string.talkback_setting_is_not_available)}"
                toggleSwitch?.contentDescription = ""
            } else {
                // Holders are recycled, so this clears any "not available" description left over
                // from an earlier non-editable binding.
                nameView?.contentDescription = null
            }

            toggleSwitch?.isChecked = concessionsSettings.isEnabled
            toggleSwitch?.isClickable = concessionsSettings.isEditable
            iconView?.setImageResource(iconFor(concessionsSettings.isEnabled, concessionsSettings.enabledIcon, concessionsSettings.disabledIcon))
            iconView?.visibility = visibilityForIcons(concessionsSettings.enabledIcon, concessionsSettings.disabledIcon)
            // The listener is replaced on each bind, so a recycled holder reports only the field
            // it currently shows.
            toggleSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    onUpdateConcession.invoke(concessionsSettings.id.toInt(), isChecked)
                    // The icon is switched right away to match the new state, without waiting for
                    // a new list.
                    iconView?.setImageResource(iconFor(isChecked, concessionsSettings.enabledIcon, concessionsSettings.disabledIcon))
                }
            }
        }
    }
}
