/*
 * Hands a stream lookup's result for one item to the activity's onTrackInfoFetched.
 */
package com.mivorio.dev854418.app973990;

final class Audio533929_StreamInfoListener implements StreamInfoTask.TrackLookupListener
{
    final Audio533929 activity;
    final AudioItem item;

    @Override
    public final void onResult(StreamStats result)
    {
        activity.onTrackInfoFetched(item, result);
    }

    @Override
    public final void onError(String error, int resultCode)
    {
        // Error text is kept in lastErrorHtml for result codes -3 and -1 only; any other code is
        // ignored.
        if (resultCode == -3)
            activity.lastErrorHtml = error;
        else if (resultCode == -1)
            activity.lastErrorHtml = error;
    }

    Audio533929_StreamInfoListener(Audio533929 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
