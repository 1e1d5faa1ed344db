/*
 * Stand-in for core.analytics.events.model.types.UiEventType of a private analytics module (no registry
 * serves it): the constants the app names.
 */
package core.analytics.events.model.types;

public enum UiEventType {
    TAP
}
