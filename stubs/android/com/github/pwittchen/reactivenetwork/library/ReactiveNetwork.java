// Stand-in for ReactiveNetwork: reads ConnectivityManager's active network and watches CONNECTIVITY_ACTION broadcasts.
package com.github.pwittchen.reactivenetwork.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public class ReactiveNetwork {

    /**
     * Status of the active network: Wi-Fi, mobile, OFFLINE when nothing is connected, UNKNOWN for
     * other transports. checkInternet is not probed: Wi-Fi is WIFI_CONNECTED.
     */
    public ConnectivityStatus getConnectivityStatus(Context context, boolean checkInternet) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectivityStatus.OFFLINE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityStatus.WIFI_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return ConnectivityStatus.MOBILE_CONNECTED;
        }
        return ConnectivityStatus.UNKNOWN;
    }

    /**
     * Emits the current status on subscription, then each change (repeats are dropped) while
     * subscribed. A receiver for CONNECTIVITY_ACTION is registered on subscribe and unregistered
     * on unsubscribe; changes are emitted on the thread the receiver runs on (the main thread).
     */
    public Observable<ConnectivityStatus> observeConnectivity(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return Observable.<ConnectivityStatus>create(subscriber -> {
            final Object lock = new Object();
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    ConnectivityStatus status = getConnectivityStatus(appContext, false);
                    synchronized (lock) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(status);
                        }
                    }
                }
            };
            synchronized (lock) {
                subscriber.onNext(getConnectivityStatus(appContext, false));
            }
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            subscriber.add(Subscriptions.create(() -> {
                try {
                    appContext.unregisterReceiver(receiver);
                } catch (IllegalArgumentException ignored) {
                    // already unregistered
                }
            }));
        }).distinctUntilChanged();
    }
}
