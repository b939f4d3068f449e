/*
 * Adapts a Function0 supplier into a LifecycleOwner, with no caching of the supplied Lifecycle.
 */
package com.galtevik.scanner.function.item;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function0;

final class LambdaLifecycleOwner implements LifecycleOwner {

    private final Function0 provider;

    LambdaLifecycleOwner(Function0 provider) {
        this.provider = provider;
    }

    @Override
    public final Lifecycle getLifecycle() {
        // The supplier runs on every call; a result that is not a Lifecycle throws
        // ClassCastException here.
        return (Lifecycle) this.provider.invoke();
    }
}
