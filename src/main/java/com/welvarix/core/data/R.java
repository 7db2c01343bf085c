package com.welvarix.core.data;

/**
 * Resource IDs for the `core.data` module.
 */
public final class R {
    private R() {}
}
