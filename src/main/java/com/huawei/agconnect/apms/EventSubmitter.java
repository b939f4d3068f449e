package com.huawei.agconnect.apms;

import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the submitted events until the collector takes them.
 */
public final class EventSubmitter {
    private static final List<HttpEvent> EVENTS = new ArrayList<>();

    private EventSubmitter() {
    }

    public static synchronized void submit(HttpEvent event) {
        EVENTS.add(event);
    }

    /**
     * Hands on the events submitted since the last call, oldest first.
     */
    public static synchronized List<HttpEvent> takeEvents() {
        List<HttpEvent> events = new ArrayList<>(EVENTS);
        EVENTS.clear();
        return events;
    }
}
