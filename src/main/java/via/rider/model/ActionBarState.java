package via.rider.model;

import via.rider.controllers.ActionBarController;

/**
 * The state of the action bar, kept while another view covers it.
 */
public class ActionBarState {

    private boolean saved;

    /** Takes the state of the action bar so it can be put back later. */
    public void save(ActionBarController controller) {
        saved = controller != null;
    }
}
