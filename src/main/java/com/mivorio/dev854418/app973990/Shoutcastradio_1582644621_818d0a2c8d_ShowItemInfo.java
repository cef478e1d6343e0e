/*
 * Runnable that closes dialog 3 on the owner, clears its pending lookup item and task, and opens
 * dialog 2. The dialog shows only the item's own title and description, with artist, album, year
 * and the Shoutcast field blanked, and its scroll reset to the top.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582644621_818d0a2c8d_ShowItemInfo
  implements Runnable
{
  final Shoutcastradio_1582644621_818d0a2c8d owner;
  final AudioItem item;

  Shoutcastradio_1582644621_818d0a2c8d_ShowItemInfo(Shoutcastradio_1582644621_818d0a2c8d owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    this.owner.pendingTrackInfoItem = null;
    this.owner.trackInfoTask = null;
    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    this.owner.trackInfoScrollY = 0;
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
