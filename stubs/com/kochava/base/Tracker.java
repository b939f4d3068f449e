/*
 * Stand-in for Kochava's SDK tracker (com.kochava.base, not served by any registry; the attribution
 * service is outside code). It contacts nothing: it keeps its configuration, the identity links and
 * events it is given, and hands back the attribution it holds. updateAttribution stands for the
 * service's answer: it stores the attribution and tells the configured listener.
 */
package com.kochava.base;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Tracker {
    private static Configuration configuration;
    private static String deviceId;
    private static String attribution = "";
    private static final InstallReferrer installReferrer = new InstallReferrer();
    /** What was sent, in order: each event's name and custom values. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> identityLinks = Collections.synchronizedMap(new LinkedHashMap<>());

    private Tracker() { }

    public static void configure(Configuration config) {
        configuration = config;
        if (deviceId == null) deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isConfigured() { return configuration != null; }

    public static String getDeviceId() { return deviceId == null ? "" : deviceId; }

    public static String getAttribution() { return attribution; }

    public static InstallReferrer getInstallReferrer() { return installReferrer; }

    public static void setIdentityLink(IdentityLink link) { identityLinks.putAll(link.values); }

    public static void sendEvent(Event event) {
        if (isConfigured()) events.add(event);
    }

    /** The attribution service's answer for this install. */
    public static void updateAttribution(String json) {
        attribution = json;
        if (configuration != null && configuration.listener != null) configuration.listener.onAttributionUpdated(json);
    }

    public static final class Configuration {
        final Context context;
        String appGuid;
        AttributionUpdateListener listener;
        int logLevel;

        public Configuration(Context context) { this.context = context; }

        public Configuration setAppGuid(String guid) { appGuid = guid; return this; }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) { this.listener = listener; return this; }

        public Configuration setLogLevel(int level) { logLevel = level; return this; }
    }

    public static final class IdentityLink {
        final Map<String, String> values = new LinkedHashMap<>();

        public IdentityLink add(String name, String value) { values.put(name, value); return this; }
    }

    public static final class InstallReferrer {
        public String referrer = "";
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> custom = new LinkedHashMap<>();

        public Event(String name) { this.name = name; }

        public Event addCustom(String key, String value) { custom.put(key, value); return this; }

        public Event addCustom(String key, long value) { custom.put(key, value); return this; }

        public Event addCustom(String key, double value) { custom.put(key, value); return this; }

        public Event addCustom(String key, boolean value) { custom.put(key, value); return this; }

        public Event addCustom(String key, Date value) { custom.put(key, value); return this; }
    }
}
