package com.mivorio.dev854418.app973990;

final class Audio533929Closure18
    implements Runnable
{

    final Audio533929 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio533929.access$4500(activity);
        Audio533929.access$4700(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audio533929.access$4300(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Audio533929Closure18(Audio533929 audio533929, AudioItem audioitem)
    {
        activity = audio533929;
        item = audioitem;
    }
}
