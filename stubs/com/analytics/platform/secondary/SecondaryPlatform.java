/*
 * Stand-in for the outside secondary analytics service (not served by any registry): like
 * PrimaryPlatform, it sends nothing anywhere and keeps the events it is sent.
 */
package com.analytics.platform.secondary;

import com.analytics.core.Analytics;
import com.analytics.platform.primary.PrimaryPlatform;

public class SecondaryPlatform extends PrimaryPlatform {
    public SecondaryPlatform(Analytics.Platform.Config config) {
        super(config);
    }
}
