package com.mivorio.dev854418.app973990;

final class Audio533929Closure16 implements StreamInfoTask.TrackLookupListener
{
    final Audio533929 activity;
    final AudioItem item;

    @Override
    public final void onResult(StreamStats result)
    {
        Audio533929.access$2900(activity, item, result);
    }

    @Override
    public final void onError(String error, int resultCode)
    {
        if (resultCode == -3)
            activity.lastErrorHtml = error;
        else if (resultCode == -1)
            activity.lastErrorHtml = error;
    }

    Audio533929Closure16(Audio533929 audio533929, AudioItem audioitem)
    {
        activity = audio533929;
        item = audioitem;
    }
}
