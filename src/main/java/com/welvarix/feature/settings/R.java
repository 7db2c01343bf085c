package com.welvarix.feature.settings;

/**
 * Resource IDs for the `feature.settings` module.
 */
public final class R {
    private R() {}
}
