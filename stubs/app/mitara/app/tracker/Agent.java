/*
 * Stand-in for the device's usage tracker (mitara.app.tracker.Agent), which is part of the
 * maker's system image and not served anywhere. It records the events the app reports and hands
 * them to the log on flush.
 */
package mitara.app.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Agent {
    private static final String TAG = "Agent";
    private static Agent sInstance;
    private final List<String> mEvents = new ArrayList<String>();

    public static synchronized Agent getInstance() {
        if (sInstance == null) {
            sInstance = new Agent();
        }
        return sInstance;
    }

    public synchronized void onClick(String event, Object extra) {
        mEvents.add(extra == null ? event : event + ":" + extra);
    }

    public synchronized void flush() {
        for (String event : mEvents) {
            Log.i(TAG, "event " + event);
        }
        mEvents.clear();
    }
}
