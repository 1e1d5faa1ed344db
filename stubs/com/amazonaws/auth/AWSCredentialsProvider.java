/*
 * Stand-in for the AWS Android SDK's com.amazonaws.auth.AWSCredentialsProvider.
 */
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
    void refresh();
}
