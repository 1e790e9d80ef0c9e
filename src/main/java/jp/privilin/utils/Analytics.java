/*
 * Sends one Google Analytics event for a button tap through the tracker tied to the given context;
 * each call records category "Button", action "Tapped", the caller's label and a value of 1.
 */
package jp.privilin.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Analytics {

    //Googleアナリティクス用
    public static void sendButtonEvent(Context context, String label) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        // MapBuilder.createEvent().build() returns a Map of event fields and values
        // that are set and sent with the hit.
        easyTracker.send(MapBuilder.createEvent("Button",
                "Tapped",
                label,
                1L).build());
    }
}
