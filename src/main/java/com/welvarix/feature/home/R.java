package com.welvarix.feature.home;

/**
 * Resource IDs for the `feature.home` module.
 */
public final class R {
    private R() {}
}
