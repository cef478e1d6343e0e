/*
 * Runnable for a failed track-info lookup: it closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Audio533929_ShowTrackInfoError
    implements Runnable
{

    final Audio533929 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audio533929_ShowTrackInfoError(Audio533929 activity)
    {
        this.activity = activity;
    }
}
