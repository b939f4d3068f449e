package com.huawei.agconnect.apms;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Marks an HttpEvent as an error event, and cleans the URLs that events record.
 */
public final class ErrorProvider {
    private static final ErrorProvider INSTANCE = new ErrorProvider();

    private ErrorProvider() {
    }

    public static ErrorProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The URL without user info, query and fragment; null for a URL that is not absolute http(s).
     */
    public static String sanitize(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (uri.getHost() == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return null;
            }
            return new URI(scheme, null, uri.getHost(), uri.getPort(), uri.getPath(), null, null).toString();
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
