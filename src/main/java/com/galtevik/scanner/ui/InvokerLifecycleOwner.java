/*
 * Wraps a Function0 supplier as a public LifecycleOwner that asks it for the Lifecycle every time.
 */
package com.galtevik.scanner.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function0;

public final class InvokerLifecycleOwner implements LifecycleOwner {

    private final Function0 provider;

    public InvokerLifecycleOwner(Function0 provider) {
        this.provider = provider;
    }

    @Override
    public final Lifecycle getLifecycle() {
        // No caching; a supplier result of the wrong type throws ClassCastException on this cast.
        return (Lifecycle) this.provider.invoke();
    }
}
