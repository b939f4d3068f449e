/*
 * Turns a Function0 into a LifecycleOwner whose Lifecycle is fetched from it on demand.
 */
package com.galtevik.scanner.function.item;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function0;

final class ProviderLifecycleOwner implements LifecycleOwner {

    private final Function0 provider;

    ProviderLifecycleOwner(Function0 provider) {
        this.provider = provider;
    }

    @Override
    public final Lifecycle getLifecycle() {
        // Each call invokes the supplier again; a non-Lifecycle result fails the cast with
        // ClassCastException.
        return (Lifecycle) this.provider.invoke();
    }
}
