package com.welvarix.feature.stats;

/**
 * Resource IDs for the `feature.stats` module.
 */
public final class R {
    private R() {}
}
