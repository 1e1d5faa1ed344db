/*
 * Stand-in for Glide 3's com.bumptech.glide.request.target.Target: where a loaded resource goes.
 */
package com.bumptech.glide.request.target;

public interface Target<R> {
    void onResourceReady(R resource);
}
