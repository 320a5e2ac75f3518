// Stand-in for ReactiveNetwork: reads ConnectivityManager's active network and watches CONNECTIVITY_ACTION broadcasts.
package com.github.pwittchen.reactivenetwork.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public class ReactiveNetwork {

    private static final String PING_URL = "http://clients3.google.com/generate_204";

    /**
     * Status of the active network: Wi-Fi, mobile, OFFLINE when nothing is connected, UNKNOWN for
     * other transports. With checkInternet a Wi-Fi status is refined by a blocking HTTP probe, so
     * that form must not run on the main thread.
     */
    public ConnectivityStatus getConnectivityStatus(Context context, boolean checkInternet) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectivityStatus.OFFLINE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            if (!checkInternet) {
                return ConnectivityStatus.WIFI_CONNECTED;
            }
            return hasInternet() ? ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET
                    : ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET;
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

    private static boolean hasInternet() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(PING_URL).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.setUseCaches(false);
            return connection.getResponseCode() == 204;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
