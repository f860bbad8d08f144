// Stand-in for the Yandex AppMetrica SDK (analytics server): logs what it is given and keeps the
// reported event names, which getReportedEvents() returns.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class YandexMetrica {
    private static final String TAG = "AppMetrica";
    private static final List<String> events = new ArrayList<>();
    private static int unsent;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate with API key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "activity auto tracking for " + application);
    }

    public static void reportEvent(String eventName) {
        reportEvent(eventName, null);
    }

    public static synchronized void reportEvent(String eventName, String jsonValue) {
        Log.i(TAG, "event " + eventName + (jsonValue == null ? "" : " " + jsonValue));
        events.add(eventName);
        unsent++;
    }

    /**
     * Sends nothing; it only logs and resets the count of events reported since the last call, and
     * the names stay in events.
     */
    public static synchronized void sendEventsBuffer() {
        Log.i(TAG, "send events buffer: " + unsent + " events");
        unsent = 0;
    }

    public static synchronized List<String> getReportedEvents() {
        return new ArrayList<>(events);
    }
}
