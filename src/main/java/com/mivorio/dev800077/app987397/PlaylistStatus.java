package com.mivorio.dev800077.app987397;

/** The state of a playlist manager's last request, kept by name in the manager's preferences. */
public enum PlaylistStatus {
    /**
     * Stored by name, so a renamed constant no longer matches saved values.
     */
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
