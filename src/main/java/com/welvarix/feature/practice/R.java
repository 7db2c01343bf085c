package com.welvarix.feature.practice;

/**
 * Resource IDs for the `feature.practice` module.
 */
public final class R {
    private R() {}
}
