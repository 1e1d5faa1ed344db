/*
 * Stand-in for com.analytics.core.model.interaction.InteractionType of a private analytics module (no
 * registry serves it): the constants the app names.
 */
package com.analytics.core.model.interaction;

public enum InteractionType {
    TAP
}
