/*
 * Stand-in for Braintree's com.braintreepayments.api.models.ThreeDSecureInfo, with isLiabilityShifted()
 * under its obfuscated name b().
 */
package com.braintreepayments.api.models;

/**
 * Stub-only public constructor; Braintree reads these flags from JSON.
 */
public class ThreeDSecureInfo {

    private final boolean liabilityShifted;
    private final boolean liabilityShiftPossible;

    public ThreeDSecureInfo(boolean liabilityShifted, boolean liabilityShiftPossible) {
        this.liabilityShifted = liabilityShifted;
        this.liabilityShiftPossible = liabilityShiftPossible;
    }

    /** isLiabilityShifted() */
    public boolean b() {
        return liabilityShifted;
    }

    public boolean isLiabilityShiftPossible() {
        return liabilityShiftPossible;
    }
}
