package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582644621818d0a2c8dClosure16
  implements TrackDetailsListener
{
  final Shoutcastradio_1582644621_818d0a2c8d owner;
  final AudioItem item;

  Shoutcastradio1582644621818d0a2c8dClosure16(Shoutcastradio_1582644621_818d0a2c8d owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackDetails(TrackDetails details)
  {
    this.owner.removeDialog(3);
    Shoutcastradio_1582644621_818d0a2c8d.access$4300(this.owner);
    this.owner.trackInfoTitle = this.item.title;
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
    Shoutcastradio_1582644621_818d0a2c8d.access$4100(this.owner);
    this.owner.showingTrackInfo = true;
    Shoutcastradio_1582644621_818d0a2c8d.access$4500(this.owner);
    this.owner.showDialog(2);
  }
}
