/*
 * Checks that BroadcastManager delivers an intent only to receivers registered for its action and
 * stops after they unregister, including an unregister made from inside onReceive. Each receiver
 * appends its name, the action and the boolean flag extra to a shared list, which is compared once
 * at the end.
 */
package com.brivitra.patientengagement.core.utilities.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();

    private BroadcastReceiver receiver(String name, boolean unregisterOnReceive) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                assertNotNull(c);
                received.add(name + ":" + intent.getAction() + ":" + intent.getBooleanExtra("flag", false));
                if (unregisterOnReceive) {
                    // Unregisters with the context passed to onReceive, so the once receiver sees
                    // only the first A broadcast.
                    BroadcastManager.unregister(c, this);
                }
            }
        };
    }

    @Test
    public void deliversToTheActionsReceiversUntilUnregistered() {
        BroadcastReceiver once = receiver("once", true);
        BroadcastReceiver stays = receiver("stays", false);
        BroadcastManager.register(context, once, "A");
        BroadcastManager.register(context, stays, "A");
        BroadcastManager.register(context, receiver("other", false), "B");

        BroadcastManager.sendBroadcast(context, new Intent("A").putExtra("flag", true));
        // Sent through the application context without the flag, so it records false. It reaches
        // stays but not once, which removed itself on the first delivery.
        BroadcastManager.sendBroadcast(context.getApplicationContext(), new Intent("A"));
        BroadcastManager.unregister(context, stays);
        BroadcastManager.sendBroadcast(context, new Intent("A"));
        // a receiver that was never registered (or is gone already) is ignored
        BroadcastManager.unregister(context, receiver("unknown", false));
        BroadcastManager.unregister(context, once);

        // Nothing from other appears because no B intent is sent, and the third A broadcast found
        // no receivers left.
        assertEquals(List.of("once:A:true", "stays:A:true", "stays:A:false"), received);
    }
}
