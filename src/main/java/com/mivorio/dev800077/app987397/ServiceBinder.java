package com.mivorio.dev800077.app987397;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** A local binder that hands the bound service itself to the caller. */
public class ServiceBinder<T> extends Binder {
    /**
     * Weak, so get() returns null once the service is collected.
     */
    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        this.serviceRef = new WeakReference<T>(service);
    }
}
