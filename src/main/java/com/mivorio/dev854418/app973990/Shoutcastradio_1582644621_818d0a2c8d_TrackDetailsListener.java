/*
 * Receives track details for one item and fills the owner's track-info fields from them. The title
 * and description always come from the item, and the Shoutcast field is always cleared. It then
 * closes dialog 3, clears the pending item and task, resets the scroll, and opens dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582644621_818d0a2c8d_TrackDetailsListener
  implements TrackDetailsListener
{
  final Shoutcastradio_1582644621_818d0a2c8d owner;
  final AudioItem item;

  Shoutcastradio_1582644621_818d0a2c8d_TrackDetailsListener(Shoutcastradio_1582644621_818d0a2c8d owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackDetails(TrackDetails details)
  {
    this.owner.removeDialog(3);
    this.owner.pendingTrackInfoItem = null;
    this.owner.trackInfoTitle = this.item.title;
    // A null result blanks artist, album and year, so values from an earlier lookup stored on the
    // owner are not shown.
    if (details != null)
    {
      this.owner.trackInfoArtist = details.artist;
      this.owner.trackInfoAlbum = details.album;
      this.owner.trackInfoYear = details.year;
    }
    else
    {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    this.owner.trackInfoScrollY = 0;
    this.owner.showingTrackInfo = true;
    this.owner.trackInfoTask = null;
    this.owner.showDialog(2);
  }
}
