/*
 * Stand-in for Kochava's SDK (com.kochava.base, not served by any registry): the listener that is
 * told of the install's attribution.
 */
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
