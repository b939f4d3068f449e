/*
 * Stand-in for the push service behind PushManager's PushProxy (outside code that cannot be had):
 * it receives nothing from a network; the messages handed to deliver() reach the listener that
 * PushManager attached, as a push service's would.
 */
package com.galtevik.scanner.stubs;

import com.melvirex.broadcast.PushManager;
import java.util.Map;

public class LocalPushProxy extends PushManager.PushProxy {
    private PushManager.MessageHandler listener;

    public LocalPushProxy() {
        super(new ProxyOptions());
        getOptions().setEnabled(true);
    }

    @Override public String getProxyName() { return LocalPushProxy.class.getName(); }

    @Override public void attachListener(PushManager.MessageHandler listener) { this.listener = listener; }

    /** Delivers one message; answers what the handler answers, or -1 with no handler attached. */
    public int deliver(Map<String, String> message) {
        if (listener == null) return -1;
        return listener.handle(PushManager.PushMessage.FACTORY.create().putAll(message));
    }
}
