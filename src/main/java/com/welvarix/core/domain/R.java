package com.welvarix.core.domain;

/**
 * Resource IDs for the `core.domain` module.
 */
public final class R {
    private R() {}
}
