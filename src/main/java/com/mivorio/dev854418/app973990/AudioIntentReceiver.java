/*
 * Defines a BroadcastReceiver whose single handler, called by Android for each matching broadcast,
 * returns immediately.
 */
package com.mivorio.dev854418.app973990;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
==============================================================================================
AudioIntentReceiver

Receives audio intents; currently ignores them.
==============================================================================================
 */

public class AudioIntentReceiver extends BroadcastReceiver {

    /**
     * Neither the context nor the intent is read, so a delivered broadcast causes no state change
     * or side effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
