/*
 * Stand-in for Glide 3's com.bumptech.glide.load.engine.DiskCacheStrategy.
 */
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    ALL,
    NONE,
    SOURCE,
    RESULT
}
