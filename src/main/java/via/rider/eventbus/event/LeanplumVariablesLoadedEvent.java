package via.rider.eventbus.event;

/**
 * Posted once the Leanplum variables have been loaded.
 */
public class LeanplumVariablesLoadedEvent {
}
