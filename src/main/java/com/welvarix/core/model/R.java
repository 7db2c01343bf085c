package com.welvarix.core.model;

/**
 * Resource IDs for the `core.model` module.
 */
public final class R {
    private R() {}
}
