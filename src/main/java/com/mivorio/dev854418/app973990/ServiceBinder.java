/*
 * Hands a service to bound clients by weak reference; get() may return null.
 */
package com.mivorio.dev854418.app973990;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        serviceReference = new WeakReference<>(service);
    }
}
