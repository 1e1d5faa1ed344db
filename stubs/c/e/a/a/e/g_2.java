/*
 * Stand-in for the event type enum of a private analytics module, known here only by its obfuscated
 * name c.e.a.a.e.g_2 (no registry serves it): the constants the app's events name.
 */
package c.e.a.a.e;

public enum g_2 {
    TAP,
    SHARE,
    TYPING
}
