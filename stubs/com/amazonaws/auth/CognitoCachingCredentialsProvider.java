/*
 * Stand-in for the AWS Android SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider: names the
 * identity pool and region; no credentials are fetched (the stand-in bucket is a local folder, see
 * TransferUtility).
 */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public Regions getRegion() {
        return region;
    }

    @Override
    public void refresh() {
    }
}
