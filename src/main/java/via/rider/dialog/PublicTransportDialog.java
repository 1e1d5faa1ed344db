package via.rider.dialog;

/**
 * The public transport leg of a proposal.
 */
public class PublicTransportDialog {

    /**
     * Told whether the rider went on with the public transport leg or closed its dialog.
     */
    public interface PoiSelectionListener {
        void onPositiveClick();

        void onDismiss();
    }
}
