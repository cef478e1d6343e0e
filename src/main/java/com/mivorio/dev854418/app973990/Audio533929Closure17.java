package com.mivorio.dev854418.app973990;

final class Audio533929Closure17 implements TrackDetailsListener
{
    final Audio533929 activity;
    final AudioItem item;

    @Override
    public final void onTrackDetails(TrackDetails result)
    {
        activity.removeDialog(3);
        Audio533929.access$4500(activity);
        activity.trackInfoTitle = item.title;
        if (result != null)
        {
            activity.trackInfoArtist = result.artist;
            activity.trackInfoAlbum = result.album;
            activity.trackInfoYear = result.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audio533929.access$4300(activity);
        activity.showingTrackInfo = true;
        Audio533929.access$4700(activity);
        activity.showDialog(2);
    }

    Audio533929Closure17(Audio533929 audio533929, AudioItem audioitem)
    {
        activity = audio533929;
        item = audioitem;
    }
}
