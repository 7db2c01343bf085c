package com.welvarix.core.designsystem;

/**
 * Resource IDs for the `core.designsystem` module.
 */
public final class R {
    private R() {}
}
