/*
 * Runnable that shows an item's info without a lookup: it clears the pending item and task, fills
 * the track-info fields from the item's title and description with blank artist, album, year and
 * shoutcast, resets the scroll, and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Audio533929_ShowItemInfo
    implements Runnable
{

    final Audio533929 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Audio533929_ShowItemInfo(Audio533929 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
