/*
 * Maps each label of the map's main button to its string resource. VIA_PROPOSAL, the book-ride
 * text, is the only label defined.
 */
package via.rider.components;

import androidx.annotation.StringRes;

import tcl.lyon.R;

/**
 * Texts of the map's main button.
 */
public class ButtonLabels {

    public enum Label {
        VIA_PROPOSAL(R.string.button_label_book_ride);

        @StringRes
        private final int textRes;

        Label(@StringRes int textRes) {
            this.textRes = textRes;
        }

        @StringRes
        public int getTextRes() {
            return textRes;
        }
    }
}
