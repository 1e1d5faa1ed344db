package com.mparticle;

/**
 * Stand-in for the mParticle analytics SDK (a service these machines can't reach): only the event
 * types that the app's analytics events name.
 */
public final class MParticle {

    private MParticle() {
    }

    public enum EventType {
        Navigation, Transaction, UserPreference, Social, Other
    }
}
