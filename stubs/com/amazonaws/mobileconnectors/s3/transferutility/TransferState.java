/*
 * Stand-in for the AWS Android SDK's com.amazonaws.mobileconnectors.s3.transferutility.TransferState.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    PAUSED,
    RESUMED_WAITING,
    COMPLETED,
    CANCELED,
    FAILED,
    UNKNOWN
}
