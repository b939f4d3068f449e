/*
 * Stand-in for the outside primary analytics service (not served by any registry): it sends nothing
 * anywhere and keeps the events it is sent, so that runs and tests can read them.
 */
package com.analytics.platform.primary;

import android.content.Context;
import com.analytics.core.Analytics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PrimaryPlatform extends Analytics.Platform {
    /** Each event as "name" or "name{k=v, ...}", in the order sent. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public PrimaryPlatform(Analytics.Platform.Config config) {
        super(config);
    }

    @Override public String getProxyName() { return getClass().getName(); }

    @Override public void initialize(Context appContext) { }

    @Override public void reportEvent(String eventName) { events.add(eventName); }

    @Override public void reportEvent(String eventName, Map<String, String> attributes) {
        events.add(eventName + attributes);
    }

    @Override public void onPageStart(String pageName) { }

    @Override public void onPageStart(String pageName, Map<String, String> attributes) { }
}
