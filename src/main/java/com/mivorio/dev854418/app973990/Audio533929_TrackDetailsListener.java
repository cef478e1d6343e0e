/*
 * Fills the activity's track-info fields when an item's track details arrive, then closes dialog 3
 * and shows dialog 2, as the item-info runnable does.
 */
package com.mivorio.dev854418.app973990;

final class Audio533929_TrackDetailsListener implements TrackDetailsListener
{
    final Audio533929 activity;
    final AudioItem item;

    @Override
    public final void onTrackDetails(TrackDetails result)
    {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year left blank.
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
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    Audio533929_TrackDetailsListener(Audio533929 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
