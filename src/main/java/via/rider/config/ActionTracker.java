/*
 * Tracks a named set of actions and tells its observers once, when every action has been marked
 * complete. startActions resets the map with each action pending, and completeAction marks one
 * done and rechecks the whole map. The first check that finds nothing pending notifies the
 * observers and then removes them all, so each observer must register again for the next round.
 */
package via.rider.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import via.rider.infra.logging.ViaLogger;

public class ActionTracker extends Observable {

    private ViaLogger logger = ViaLogger.getLogger(ActionTracker.class);
    private Map<String /*action*/, Boolean /* completed */> actionStatus = Collections.synchronizedMap(new HashMap<>());

    public void startActions(List<String> actions) {
        logger.debug("addActionStarted(): " + actions);
        actionStatus.clear();
        for (String action :
                actions) {
            actionStatus.put(action, false);
        }
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
    }

    public boolean isActionCompleted(String action)
    {
        return (actionStatus != null && actionStatus.containsKey(action) && actionStatus.get(action));
    }

    @Override
    public void deleteObserver(Observer o) {
        super.deleteObserver(o);
    }

    public void completeAction(String action){
        if (actionStatus != null){
            // An action never passed to startActions is added here as already completed, so it
            // cannot hold the round open.
            actionStatus.put(action, true);
        }

        notifyIfFinished();
    }

    private void notifyIfFinished(){
        // With an empty map, for example before any startActions call, the loop leaves finished
        // true and observers are notified at once.
        boolean finished = true;
        for (Map.Entry<String, Boolean> action : actionStatus.entrySet()) {
            if (!action.getValue()){
                finished = false;
                logger.debug("notifyIfFinished() not finished yet - " + action.getKey() + this.actionStatus.toString());
            }
        }
        if (finished) {
            logger.debug("BOOK_FLOW, notifyIfFinished() finished");
            setChanged();
            notifyObservers();
            deleteObservers();
        }
    }
}
