package com.welvarix.feature.library;

/**
 * Resource IDs for the `feature.library` module.
 */
public final class R {
    private R() {}
}
