package com.brivitra.patientengagement.core.utilities.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide in-app broadcast bus. A receiver listens for the action it was registered with;
 * sendBroadcast delivers the intent at once, on the sender's thread, to every receiver of its
 * action. Receivers may unregister themselves while receiving.
 */
public class BroadcastManager {
    private static final Map<String, List<BroadcastReceiver>> RECEIVERS = new HashMap<>();

    public static void register(Context context, BroadcastReceiver receiver, String action) {
        synchronized (RECEIVERS) {
            RECEIVERS.computeIfAbsent(action, a -> new ArrayList<>()).add(receiver);
        }
    }

    /**
     * Removes the receiver from every action; does nothing for a receiver not registered.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        synchronized (RECEIVERS) {
            RECEIVERS.values().forEach(list -> list.remove(receiver));
        }
    }

    public static void sendBroadcast(Context context, Intent intent) {
        List<BroadcastReceiver> receivers;
        synchronized (RECEIVERS) {
            receivers = new ArrayList<>(RECEIVERS.getOrDefault(intent.getAction(), new ArrayList<>()));
        }
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(context, intent);
        }
    }
}
