package via.rider.dialog;

/**
 * The choice of a place of interest tapped on the map.
 */
public class PoiSelectionDialog {

    /**
     * Told whether the rider took the place or none.
     */
    public interface PoiSelectionListener {
        void onSelected();

        void onNothingSelected();
    }
}
